// Stand-in for the maker's yyviewsdklibrary TitleBarView (not served by any registry): back, title (android:title), menu (android:summary, none if absent).
package com.brabevel.yyviewsdklibrary.View;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevel.yyviewsdklibrary.YYSDK;

public class TitleBarView extends LinearLayout {
    public interface onItemClickListener {
        void onBackClick(View view);

        void onMenuClick(View view);

        void onTitleClick(View view);
    }

    private onItemClickListener mListener;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(YYSDK.dp(context, 48));
        CharSequence menu = YYSDK.attrText(context, attrs, android.R.attr.summary);
        TextView back = item(context, "‹", 26);
        TextView title = item(context, YYSDK.attrText(context, attrs, android.R.attr.title), 18);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        TextView menuView = item(context, menu, 16);
        // The menu keeps its room when absent so the title stays centred.
        menuView.setVisibility(TextUtils.isEmpty(menu) ? INVISIBLE : VISIBLE);
        menuView.setMinWidth(YYSDK.dp(context, 48));
        back.setMinWidth(YYSDK.dp(context, 48));
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        back.setOnClickListener(v -> {
            if (mListener != null) mListener.onBackClick(v);
        });
        title.setOnClickListener(v -> {
            if (mListener != null) mListener.onTitleClick(v);
        });
        menuView.setOnClickListener(v -> {
            if (mListener != null) mListener.onMenuClick(v);
        });
    }

    private static TextView item(Context context, CharSequence text, int sp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        int p = YYSDK.dp(context, 12);
        tv.setPadding(p, 0, p, 0);
        return tv;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }
}
