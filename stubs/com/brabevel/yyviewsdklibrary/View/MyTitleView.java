// Stand-in for the maker's yyviewsdklibrary MyTitleView (not served by any registry): a bold section title; text from android:text.
package com.brabevel.yyviewsdklibrary.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTitleView extends TextView {
    public MyTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
