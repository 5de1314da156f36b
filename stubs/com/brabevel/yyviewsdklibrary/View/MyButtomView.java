// Stand-in for the maker's yyviewsdklibrary MyButtomView (not served by any registry): a sheet header of cancel, title (android:title) and sure.
package com.brabevel.yyviewsdklibrary.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevel.yyviewsdklibrary.YYSDK;

public class MyButtomView extends LinearLayout {
    public interface onItemClickListener {
        void onCancelClick(View cancelView);

        void onSureClick(View sureView);
    }

    private final TextView mTitle;
    private onItemClickListener mListener;

    public MyButtomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setMinimumHeight(YYSDK.dp(context, 48));
        TextView cancel = item(context, "取消");
        mTitle = item(context, YYSDK.attrText(context, attrs, android.R.attr.title));
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        TextView sure = item(context, "确定");
        sure.setTextColor(0xFF2196F3);
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mTitle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(sure, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        cancel.setOnClickListener(v -> {
            if (mListener != null) mListener.onCancelClick(v);
        });
        sure.setOnClickListener(v -> {
            if (mListener != null) mListener.onSureClick(v);
        });
    }

    private static TextView item(Context context, CharSequence text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        int p = YYSDK.dp(context, 16);
        tv.setPadding(p, 0, p, 0);
        return tv;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }
}
