// Stand-in for SmartRefreshLayout 1.x (not served by any registry): pull down past the header to refresh; drag up at the end of the content, or scroll its scroll child to the end, to load more while load-more is enabled.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Header, content and footer are stacked in a vertical LinearLayout, and the header opens by
 * changing its height, whereas the library is its own ViewGroup that slides the content under the
 * header.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mSlop;
    private final int mTrigger;
    private final TextView mFooter;
    private ClassicsHeader mHeader;
    private View mScroll;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;
    private float mDownY;
    private int mDrag;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setMinHeight(mTrigger);
        mFooter.setText("正在加载...");
        mFooter.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) mHeader = (ClassicsHeader) child;
            else if (content == null) content = child;
        }
        if (mHeader == null) {
            mHeader = new ClassicsHeader(getContext());
            addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (content != null) {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
            View scroll = findScroll(content);
            mScroll = scroll != null ? scroll : content;
            mScroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (y > oldY && !v.canScrollVertically(1)) loadMore();
            });
        }
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only a ScrollView nested in the content is looked for; the library also recognises nested
     * lists and other scrolling views such as RecyclerView, which here fall back to the content
     * view itself.
     */
    private static View findScroll(View view) {
        if (view instanceof ScrollView) return view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = findScroll(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private boolean canScroll(int direction) {
        return mScroll != null && mScroll.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    private boolean track(MotionEvent event) {
        float pull = (event.getY() - mDownY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDrag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0 && pull * 2 > mSlop && !mRefreshing && !canScroll(-1)) mDrag = 1;
                else if (mDrag == 0 && pull * 2 < -mSlop && !canScroll(1)) mDrag = -1;
                if (mDrag == 1) mHeader.show(pull >= mTrigger ? "释放立即刷新" : "下拉可以刷新", (int) Math.max(pull, 1));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (mDrag == 1 && !(released && pull >= mTrigger && autoRefresh())) mHeader.show("", 0);
                if (mDrag == -1 && released) loadMore();
                mDrag = 0;
                break;
        }
        return mDrag != 0;
    }

    private void loadMore() {
        if (!mEnableLoadMore || mNoMoreData || mLoading || mRefreshing || mLoadMoreListener == null) return;
        mLoading = true;
        mFooter.setVisibility(VISIBLE);
        mLoadMoreListener.onLoadMore(this);
    }

    @Override
    public boolean autoRefresh() {
        if (!autoRefreshAnimationOnly()) return false;
        // As in the library, the listener hears of it once the header has opened (300 ms).
        mHandler.postDelayed(() -> {
            if (mRefreshListener != null) mRefreshListener.onRefresh(this);
        }, 300);
        return true;
    }

    /** Opens the header as refreshing without telling the listener; finishRefresh closes it. */
    @Override
    public boolean autoRefreshAnimationOnly() {
        if (mRefreshing) return false;
        mRefreshing = true;
        mHeader.show("正在刷新...", mTrigger);
        return true;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        mHandler.postDelayed(() -> {
            mRefreshing = false;
            mNoMoreData = false;
            mHeader.show("", 0);
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        mHandler.postDelayed(() -> {
            mLoading = false;
            mFooter.setVisibility(GONE);
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        // The flag is ignored, so a failed load just hides the footer, while the library's classic
        // footer shows a failure text instead.
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        // The footer is hidden here, while the library keeps it showing a no-more-data text.
        mNoMoreData = true;
        return finishLoadMore(0);
    }
}
