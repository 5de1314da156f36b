/*
 * Lays out every adapter item side by side in one LinearLayout inside a horizontal scroll view,
 * and passes item clicks to an AdapterView-style listener. Items are built only when setAdapter is
 * called; nothing watches the adapter, so changed data shows only after setAdapter runs again.
 */
package com.ixbenex.xiaadbtool.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表（路径导航）：每项一个子视图，横向滚动
 */
public class HorizontalListView extends HorizontalScrollView {
    private LinearLayout mRow;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        addView(mRow);
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void fill() {
        mRow.removeAllViews();
        // A null adapter leaves the row empty. getView never gets a convertView, so every item is
        // a new view.
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            final int position = i;
            View item = mAdapter.getView(i, null, mRow);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The parent argument is null because the row is not an AdapterView. The
                        // listener is read at click time, so it may be set after the adapter.
                        mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            mRow.addView(item);
        }
    }
}
