// Stand-in for the maker's yyviewsdklibrary YYSDK (not served by any registry): app context, edit dialog, popup menu, enlarged image, signature check.
package com.brabevel.yyviewsdklibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import com.brabevel.yyviewsdklibrary.Dialog.interfaces.OnInputConfirmListener;
import com.brabevel.yyviewsdklibrary.Dialog.interfaces.OnSelectListener;
import com.brabevel.yyviewsdklibrary.Dialog.photoview.PhotoView;

import java.io.InputStream;
import java.net.URL;

public class YYSDK {
    private static YYSDK sInstance;
    private Context mContext;

    public static synchronized YYSDK getInstance() {
        if (sInstance == null) sInstance = new YYSDK();
        return sInstance;
    }

    /** Called once from Application.onCreate; ToastUtil, YYPerUtils and the pickers use this context. */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    // The maker's signature list is not to be had, so every signature is refused.
    public boolean isRightSign(SignEnum signEnum) {
        return false;
    }

    public void showEdit(Activity activity, String title, String hint, String value, final OnInputConfirmListener listener) {
        final EditText editText = new EditText(activity);
        editText.setSingleLine();
        editText.setHint(hint);
        if (value != null) {
            editText.setText(value);
            editText.setSelection(value.length());
        }
        FrameLayout box = new FrameLayout(activity);
        int p = dp(activity, 20);
        box.setPadding(p, p / 2, p, 0);
        box.addView(editText);
        new AlertDialog.Builder(activity).setTitle(title).setView(box)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, w) -> {
                    if (listener != null) listener.onConfirm(editText.getText().toString());
                }).show();
    }

    public void showPopup(Context context, final String[] items, final int[] icons, View anchor, final OnSelectListener listener) {
        final ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        popup.setAnchorView(anchor);
        popup.setContentWidth(dp(context, 160));
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            if (listener != null) listener.onSelect(position, items[position]);
        });
        popup.show();
    }

    /** Shows the image of a file path or an http(s) URL enlarged; until it loads, the small view's picture. */
    public void showBigImg(Context context, ImageView from, final String src, boolean clickToClose) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final PhotoView photoView = new PhotoView(context);
        if (from != null) photoView.setImageDrawable(from.getDrawable());
        if (clickToClose) photoView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(photoView);
        dialog.show();
        if (TextUtils.isEmpty(src)) return;
        if (src.startsWith("http://") || src.startsWith("https://")) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try (InputStream in = new URL(src).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) main.post(() -> photoView.setImageBitmap(bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(src);
            if (bitmap != null) photoView.setImageBitmap(bitmap);
        }
    }

    public static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A standard android: attribute of a view's layout tag, as text (references resolved), or null. */
    public static CharSequence attrText(Context context, AttributeSet attrs, int attr) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        CharSequence text = a.getText(0);
        a.recycle();
        return text;
    }

    public static boolean attrBool(Context context, AttributeSet attrs, int attr) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        boolean value = a.getBoolean(0, false);
        a.recycle();
        return value;
    }
}
