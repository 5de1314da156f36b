// Stand-in for the support library's RecyclerView (not served by any registry): a vertical LinearLayout that inflates and binds every item of its adapter, rebuilt on notifyDataSetChanged, with item decorations as gaps.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private Adapter mAdapter;
    private final List<ItemDecoration> mDecorations = new ArrayList<>();
    private final List<ViewHolder> mHolders = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.mRecyclerView = null;
        mAdapter = adapter;
        if (adapter != null) adapter.mRecyclerView = this;
        rebuild();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        setOrientation(layoutManager.mOrientation);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        mDecorations.add(decoration);
        rebuild();
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) return holder;
        }
        return null;
    }

    /**
     * Every item is created and bound anew on each call, with no recycling. The support
     * RecyclerView binds only the items on screen and reuses holders.
     */
    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        mHolders.clear();
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            ViewHolder holder = mAdapter.onCreateViewHolder(this, type);
            holder.mItemViewType = type;
            mAdapter.onBindViewHolder(holder, i);
            mHolders.add(holder);
        }
        for (ViewHolder holder : mHolders) {
            Rect offsets = new Rect();
            for (ItemDecoration decoration : mDecorations) {
                decoration.getItemOffsets(offsets, holder.itemView, this);
            }
            ViewGroup.LayoutParams given = holder.itemView.getLayoutParams();
            LayoutParams lp = given instanceof LayoutParams ? (LayoutParams) given
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Decoration offsets are added to the item's layout margins. The support library keeps
            // them as separate insets, outside the layout params.
            lp.setMargins(lp.leftMargin + offsets.left, lp.topMargin + offsets.top,
                    lp.rightMargin + offsets.right, lp.bottomMargin + offsets.bottom);
            addView(holder.itemView, lp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : mDecorations) {
            decoration.onDraw(canvas, this);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) mRecyclerView.rebuild();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public abstract static class LayoutManager {
        int mOrientation = VERTICAL;
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        }

        public void onDraw(Canvas c, RecyclerView parent) {
        }
    }
}
