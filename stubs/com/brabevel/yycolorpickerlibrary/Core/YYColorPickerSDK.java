// Stand-in for the maker's yycolorpickerlibrary YYColorPickerSDK (not served by any registry): a dialog of colour swatches; the tapped one is reported.
package com.brabevel.yycolorpickerlibrary.Core;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.brabevel.yyviewsdklibrary.YYSDK;

public class YYColorPickerSDK {
    public interface OnColorListener {
        void result(int color, String hex);
    }

    private static final int[] COLORS = {
            0xFF000000, 0xFF444444, 0xFF888888, 0xFFCCCCCC, 0xFFFFFFFF, 0xFF795548,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF607D8B};
    private static YYColorPickerSDK sInstance;

    public static synchronized YYColorPickerSDK getInstance() {
        if (sInstance == null) sInstance = new YYColorPickerSDK();
        return sInstance;
    }

    /** The initial colour's swatch is outlined; each swatch's content description is its #RRGGBB. */
    public void choseColor(Activity activity, int initial, boolean cancelable, final OnColorListener listener) {
        LinearLayout grid = new LinearLayout(activity);
        grid.setOrientation(LinearLayout.VERTICAL);
        int p = YYSDK.dp(activity, 16), m = YYSDK.dp(activity, 4);
        grid.setPadding(p, p, p, 0);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("选择颜色").setView(grid)
                .setCancelable(cancelable).setNegativeButton("取消", null).create();
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % 6 == 0) {
                row = new LinearLayout(activity);
                grid.addView(row);
            }
            final int color = COLORS[i];
            final String hex = String.format("#%06X", color & 0xFFFFFF);
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(color);
            boolean current = (color & 0xFFFFFF) == (initial & 0xFFFFFF);
            swatch.setStroke(YYSDK.dp(activity, current ? 3 : 1), current ? 0xFFFF5722 : 0xFF999999);
            View view = new View(activity);
            view.setBackground(swatch);
            view.setContentDescription(hex);
            view.setOnClickListener(v -> {
                dialog.dismiss();
                listener.result(color, hex);
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, YYSDK.dp(activity, 40), 1);
            lp.setMargins(m, m, m, m);
            row.addView(view, lp);
        }
        dialog.show();
    }
}
