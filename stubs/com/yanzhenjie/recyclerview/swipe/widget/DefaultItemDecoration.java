// Stand-in for yanzhenjie's recyclerview-swipe DefaultItemDecoration (not served by any registry): a gap of the given height below each row of a vertical list, painted in the given colour, none for the excluded view types.
package com.yanzhenjie.recyclerview.swipe.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DefaultItemDecoration extends RecyclerView.ItemDecoration {
    private final int mHeight;
    private final int[] mExcludeViewTypes;
    private final Paint mPaint = new Paint();

    /** width is the gap between columns, which a vertical list has none of. */
    public DefaultItemDecoration(int color, int width, int height, int... excludeViewTypes) {
        // Width is ignored; the real decoration also spaces grid columns and horizontal lists.
        mHeight = Math.max(height, 0);
        mExcludeViewTypes = excludeViewTypes;
        mPaint.setColor(color);
    }

    private boolean hasGap(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder == null) return false;
        for (int type : mExcludeViewTypes) {
            if (type == holder.getItemViewType()) return false;
        }
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        if (hasGap(view, parent)) outRect.bottom += mHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasGap(child, parent)) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mHeight, mPaint);
            }
        }
    }
}
