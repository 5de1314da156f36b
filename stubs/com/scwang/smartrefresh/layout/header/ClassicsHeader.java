// Stand-in for SmartRefreshLayout 1.x's ClassicsHeader (not served by any registry): the text header that SmartRefreshLayout opens while pulling and refreshing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /** Shows text at the given height; a height of 0 closes the header. */
    public void show(String text, int height) {
        setText(text);
        setVisibility(height > 0 ? VISIBLE : GONE);
        if (getLayoutParams() != null && height > 0) {
            getLayoutParams().height = height;
            requestLayout();
        }
    }
}
