/*
 * Shows a paged list of VideoBean records from DevSDK in a RecyclerView inside a
 * SmartRefreshLayout. Pull-down and the empty-state refresh button both call getDataFirst, which
 * resets to page 1 and starts a new list. Pull-up advances mPagerNUm and requests the next page.
 * Each successful page is appended to mNowDataList, and showListView hands that list to a
 * VideoAdapter that is created once and updated through setData afterward. Results that arrive
 * while the fragment is not visible are dropped.
 */
package com.ixbenex.xiaadbtool.Dev.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.Bean.SQL.VideoBean;
import com.ixbenex.xiaadbtool.Dev.Adaper.VideoAdapter;
import com.ixbenex.xiaadbtool.Dev.DevSDK;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.DpUtil;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Video extends Fragment implements View.OnClickListener {
    private static final String TAG = "Fragment_Video";
    ClassicsHeader mIdHeader;
    MyTitleView mIdTopTip;
    RecyclerView mRecyclerView;
    NestedScrollView mIdNetscrollview;
    SmartRefreshLayout mRefreshLayout;
    /**
     * 1-based page number sent to getVideoList; getDataFirst resets it to 1 and each load-more
     * adds one.
     */
    private int mPagerNUm;
    /**
     * Holds the items from all pages loaded since the last fresh load; getDataFirst replaces it
     * with a new list.
     */
    private List<VideoBean> mNowDataList;
    private VideoAdapter mAdapter;
    private  View mView;
    TextView mIdTip;
    TextView mIdRefresh;
    LinearLayout mIdEmpty;
    /**
     * Because mView is reused, this flag makes sure the item decoration and layout manager are set
     * up only once per fragment instance, so spacing does not stack.
     */
    private boolean mHasaddBorder;
    /**
     * Set only by the one-argument constructor; used for the layout manager and the adapter.
     */
    private Context mContext;
    public Fragment_Video() {

    }
    public  Fragment_Video(Context context) {
        this.mContext = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
           mView = inflater.inflate(R.layout.fragment_video,container,false);
        }
        mIdTip = mView.findViewById(R.id.id_tip);
        mIdRefresh = mView.findViewById(R.id.id_refresh);
        mIdEmpty = mView.findViewById(R.id.id_empty);
        mIdHeader = mView.findViewById(R.id.id_header);
        mIdTopTip = mView.findViewById(R.id.id_top_tip);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mIdNetscrollview = mView.findViewById(R.id.id_netscrollview);
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);

        mIdRefresh.setOnClickListener(this);
        setRefresh();
        // 普通分割线
        if (!mHasaddBorder) {
            mHasaddBorder = true;
            // The divider colour is transparent, so the decoration shows only as spacing between
            // rows.
            DefaultItemDecoration border = new DefaultItemDecoration(getResources().getColor(R.color.transparent), -1, DpUtil.dip2px(MyApp.getContext(), 10), 99);
            mRecyclerView.addItemDecoration(border);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setFocusable(false);
        }
        getDataFirst();

        return mView;
    }


    // 上拉下拉刷新
    private void setRefresh() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDataFirst();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before the request, so getDataMethod sends the new page
                // number.
                mPagerNUm ++;
                getDataMethod(false);
            }
        });
    }

    // 获取数据
    private void getDataMethod( final boolean isFresh) {
        // isFresh is true for a fresh first-page load and false for load-more; it chooses which
        // refresh indicator to close.
        DevSDK.getInstance().getVideoList(mPagerNUm, new DevSDK.OnVideoListListener() {
            @Override
            public void result(boolean success, String error,  int total, int page, int pageCount, final List<VideoBean> list) {
                if (Fragment_Video.this.isVisible()) {
                    if (success) {
                        // The title shows the total reported by the server, not the number of rows
                        // loaded.
                        mIdTopTip.setTitle("视频总数："+total);
                        mIdEmpty.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        if (mNowDataList  == null) {
                            mNowDataList = new ArrayList<>();
                        }
                        List<VideoBean> backList = list;
                        // A null list is treated as an empty page.
                        if (null == backList) {
                            backList = new ArrayList<>();
                        }
                        // An empty page closes whichever indicator is running, turns off load-more
                        // and shows the end-of-list toast; for example, a fresh load whose page 1
                        // comes back empty also does this, and showListView then shows the empty
                        // tip.
                        if (backList.size() == 0) {
                            if (isFresh) {
                                mRefreshLayout.finishRefresh();
                            }else {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            LogUtil.d("ShareFragment_Detail", "关闭刷新");
                            LogUtil.d("ShareFragment_Detail", "已经到底了哦");
                            mRefreshLayout.setEnableLoadMore(false);
                            ToastUtil.warning("已经到底了哦");
                            mRefreshLayout.finishLoadMore(true);
                        } else {
                            // The zero-delay variants close the indicator at once.
                            if (isFresh) {
                                mRefreshLayout.finishRefresh(0);
                            }else {
                                mRefreshLayout.finishLoadMore(0);
                            }
                            LogUtil.d("ShareFragment_Detail", "关闭刷新");
                            // Load-more stays on while pages keep returning items.
                            mRefreshLayout.setEnableLoadMore(true);
                            mRefreshLayout.finishLoadMore(true);
                            // Pages accumulate in order: page 1 with 10 items followed by page 2
                            // with 10 items gives 20 rows.
                            mNowDataList.addAll(backList);
                        }
                        // Runs for empty pages too, so the empty tip reflects the whole list and
                        // not just the last page.
                        showListView();
                    }else {
                        // On failure the whole refresh layout is hidden and the error text appears
                        // in the empty view; rows already loaded stay in mNowDataList but are not
                        // shown.
                        if (isFresh) {
                            mRefreshLayout.finishRefresh(0);
                        }else {
                            mRefreshLayout.finishLoadMore(0);
                        }
                        mRefreshLayout.finishLoadMore(false);
                        mIdEmpty.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                        mIdTip.setText(error);
                    }
                }
            }
        });
    }

    /**
     * The order matters: reset the page, re-enable load-more in case an earlier empty page turned
     * it off, start a new list, then request page 1 as a fresh load.
     */
    private void getDataFirst() {
        mPagerNUm = 1;
        mRefreshLayout.setEnableLoadMore(true);
        mNowDataList = new ArrayList<VideoBean>();
        getDataMethod(true);
    }


    // 加载刷新数据
    private void showListView() {
        // Any exception while updating the list is only printed.
        try {
            if (mNowDataList.size() == 0) {
                mIdTip.setText("当前内容为空，请点击刷新");
                mIdEmpty.setVisibility(View.VISIBLE);
            }else {
                mIdEmpty.setVisibility(View.GONE);
            }
            // The adapter is built once from the current list; later calls pass the current list
            // again through setData, with an empty second argument.
            if (mAdapter == null) {
                mAdapter = new VideoAdapter(mContext,mNowDataList);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setNestedScrollingEnabled(false);
            }else {
                mAdapter.setData(mNowDataList, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_refresh:
                // The empty view is hidden before reloading; a failed load shows it again.
                mIdEmpty.setVisibility(View.GONE);
                // Only the header animation runs; page 1 is requested once, directly.
                mRefreshLayout.autoRefreshAnimationOnly();
                getDataFirst();
                break;
        }
    }
}
