// Stand-in for the maker's yyviewsdklibrary LoadingDialog (not served by any registry): one busy dialog, centred or full screen.
package com.brabevel.yyviewsdklibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {
    public enum DialogType {CENTER, FULL}

    private static Dialog sDialog;

    public static void show(Context context, DialogType type, boolean cancelable) {
        show(context, type, cancelable, null);
    }

    public static void show(Context context, DialogType type, boolean cancelable, String msg) {
        hidden();
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        boolean full = type == DialogType.FULL;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(full ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER);
        int p = YYSDK.dp(context, 24);
        box.setPadding(p, p, p, p);
        box.addView(new ProgressBar(context));
        if (full) box.setBackgroundColor(0x66000000);
        if (!full || !TextUtils.isEmpty(msg)) {
            TextView tv = new TextView(context);
            tv.setText(TextUtils.isEmpty(msg) ? "加载中…" : msg);
            tv.setPadding(p / 2, p / 2, p / 2, p / 2);
            if (full) tv.setTextColor(0xFFFFFFFF);
            box.addView(tv);
        }
        Dialog dialog = new Dialog(context, full ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(box);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
            sDialog = dialog;
        } catch (RuntimeException e) {
            // Not an activity context (no window to show in): nothing is shown.
            e.printStackTrace();
        }
    }

    public static void hidden() {
        try {
            if (sDialog != null && sDialog.isShowing()) sDialog.dismiss();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        sDialog = null;
    }
}
