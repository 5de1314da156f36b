// Stand-in for the maker's yyviewsdklibrary MyNameDetailView (not served by any registry): a row of name (android:title), detail (android:summary) and a switch (android:checkable) or an arrow.
package com.brabevel.yyviewsdklibrary.View;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brabevel.yyviewsdklibrary.YYSDK;

public class MyNameDetailView extends LinearLayout {
    public interface onItemClickListener {
        void onChecked(boolean isChecked);

        void onItemClick(View view);
    }

    private final TextView mDetail;
    private Switch mSwitch;
    private boolean mFromCode;
    private onItemClickListener mListener;

    public MyNameDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(YYSDK.dp(context, 52));
        int p = YYSDK.dp(context, 16);
        if (getPaddingLeft() == 0 && getPaddingTop() == 0) setPadding(p, p / 2, p, p / 2);
        if (getBackground() == null) {
            TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv, true) && tv.resourceId != 0) {
                setBackgroundResource(tv.resourceId);
            }
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView name = new TextView(context);
        name.setTextSize(16);
        name.setText(YYSDK.attrText(context, attrs, android.R.attr.title));
        mDetail = new TextView(context);
        mDetail.setTextSize(13);
        mDetail.setTextColor(0xFF888888);
        CharSequence detail = YYSDK.attrText(context, attrs, android.R.attr.summary);
        setDetail(detail == null ? "" : detail.toString());
        texts.addView(name);
        texts.addView(mDetail);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (YYSDK.attrBool(context, attrs, android.R.attr.checkable)) {
            mSwitch = new Switch(context);
            // Only the user's toggles are reported; setChecked from code is not.
            mSwitch.setOnCheckedChangeListener((b, isChecked) -> {
                if (!mFromCode && mListener != null) mListener.onChecked(isChecked);
            });
            addView(mSwitch);
        } else {
            TextView arrow = new TextView(context);
            arrow.setText("›");
            arrow.setTextSize(22);
            arrow.setTextColor(0xFF888888);
            addView(arrow);
        }
        setOnClickListener(v -> {
            if (mSwitch != null) mSwitch.toggle();
            if (mListener != null) mListener.onItemClick(v);
        });
    }

    public void setDetail(String detail) {
        mDetail.setText(detail);
        mDetail.setVisibility(TextUtils.isEmpty(detail) ? GONE : VISIBLE);
    }

    public void setChecked(boolean checked) {
        if (mSwitch == null) return;
        mFromCode = true;
        mSwitch.setChecked(checked);
        mFromCode = false;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }
}
