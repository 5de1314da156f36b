/*
 * Shows the image entries returned by DevSDK.getImageList as a list that loads page by page, with
 * pull-down to restart and pull-up to load more. onCreateView binds the views, registers the
 * refresh and load-more listeners, sets up the RecyclerView, and then requests page 1 through
 * getDataFirst. A pull-down or the refresh button starts again at page 1 with an empty list. A
 * pull-up raises mPagerNUm and appends the next page. Every reply goes through one callback, which
 * closes the running gesture, writes the total into the title bar, and then either redraws the
 * list through showListView or shows the empty panel with the message.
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
import com.ixbenex.xiaadbtool.Bean.SQL.ImageBean;
import com.ixbenex.xiaadbtool.Dev.Adaper.ImageAdapter;
import com.ixbenex.xiaadbtool.Dev.DevSDK;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.DpUtil;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Image extends Fragment implements View.OnClickListener {
    private static final String TAG = "Fragment_App";
    TextView mIdTip;
    TextView mIdRefresh;
    LinearLayout mIdEmpty;
    ClassicsHeader mIdHeader;
    MyTitleView mIdTopTip;
    RecyclerView mRecyclerView;
    NestedScrollView mIdNetscrollview;
    SmartRefreshLayout mRefreshLayout;
    private View mView;
    /**
     * Holds the rows of every page loaded since the last restart. getDataFirst replaces it with a
     * new empty list, and each non-empty page is appended to it.
     */
    private List<ImageBean> mNowDataList;
    private ImageAdapter mAdapter;
    /**
     * Set after the first list setup, so the decoration and layout manager are not added a second
     * time when onCreateView runs again on this instance.
     */
    private boolean mHasaddBorder;
    /**
     * Set only by the one-argument constructor. It is passed to the layout manager and to the
     * adapter.
     */
    private Context mContext;
    /**
     * Page number sent with the next request. getDataFirst sets it to 1 and each load-more adds
     * one, so after two pull-ups the request asks for page 3.
     */
    private int mPagerNUm;

    public Fragment_Image(Context context) {
        this.mContext = context;
    }

    public Fragment_Image() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in mView, so a later onCreateView on the same instance
        // reuses it. The lookups and listener registration below still run again on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_image, container, false);
        }
        mIdTip = mView.findViewById(R.id.id_tip);
        mIdRefresh = mView.findViewById(R.id.id_refresh);
        mIdEmpty = mView.findViewById(R.id.id_empty);
        mIdHeader = mView.findViewById(R.id.id_header);
        mIdTopTip = mView.findViewById(R.id.id_top_tip);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mIdNetscrollview = mView.findViewById(R.id.id_netscrollview);
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        //添加点击事件
        mIdRefresh.setOnClickListener(this);
        //初始化刷新
        setRefresh();
        //初始化列表
        upList();
        //获取第一页内容
        getDataFirst();
        return mView;
    }

    private void upList() {
        if (!mHasaddBorder) {
            mHasaddBorder = true;
            // Adds a transparent decoration whose size is 10dp converted to pixels, so items are
            // spaced apart without a visible divider.
            DefaultItemDecoration itemDecoration = new DefaultItemDecoration(getResources().getColor(R.color.transparent), -1, DpUtil.dip2px(MyApp.getContext(), 10), 99);
            mRecyclerView.addItemDecoration(itemDecoration);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setFocusable(false);
        }
    }


    private void setRefresh() {
        //设置 下拉加载事件
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getDataFirst();
            }
        });
        //设置 下滑 事件
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mPagerNUm++;
                getDataMethod(false);
            }
        });
    }

    /**
     * isFresh tells the callback which gesture to close: true ends the pull-down refresh and false
     * ends the pull-up load-more. The request always uses the current mPagerNUm.
     */
    private void getDataMethod(final boolean isFresh) {
        DevSDK.getInstance().getImageList(mPagerNUm, new DevSDK.OnImageListListener() {
            @Override
            public void result(boolean success, String msg, int total, int page, int pageCount, List<ImageBean> data) {
                // A reply that arrives after the fragment is hidden or detached is dropped before
                // any view is touched.
                if (!isVisible()) {
                    return;
                }
                if (success) {
                    mIdTopTip.setTitle("图片总数：" + total);
                    mIdEmpty.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    if (mNowDataList == null) {
                        mNowDataList = new ArrayList<>();
                    }
                    // A null page is treated the same as an empty page, meaning the end of the
                    // data.
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    // An empty page ends paging, whether it is the first or a later page.
                    // Load-more stays off until getDataFirst turns it back on. On page 1 this
                    // leaves mNowDataList empty, so showListView shows the empty tip.
                    if (data.size() == 0) {
                        if (isFresh) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        LogUtil.d("ShareFragment_Detail", "关闭刷新");
                        LogUtil.d("ShareFragment_Detail", "已经到底了哦");
                        mRefreshLayout.setEnableLoadMore(false);  //当没有其他内容可以加载时，不许用 滑动加载
                        ToastUtil.warning("已经到底了哦");
                        mRefreshLayout.finishLoadMore(true);//传入false表示加载失败
                    } else {
                        if (isFresh) {
                            mRefreshLayout.finishRefresh(0);
                        } else {
                            mRefreshLayout.finishLoadMore(0);
                        }
                        LogUtil.d("ShareFragment_Detail", "关闭刷新");
                        mRefreshLayout.setEnableLoadMore(true);//说明有下一页，可以允许滑动加载
                        mRefreshLayout.finishLoadMore(true);//传入false表示加载失败
                        // Appends instead of replacing. The reset to an empty list happens in
                        // getDataFirst before page 1 is requested.
                        mNowDataList.addAll(data);
                    }
                    showListView();   //显示列表
                } else {
                    // On failure the list is hidden and the empty panel shows the message from
                    // DevSDK. Rows already loaded stay in mNowDataList.
                    if (isFresh) {
                        mRefreshLayout.finishRefresh(0);
                    } else {
                        mRefreshLayout.finishLoadMore(0);
                    }
                    mRefreshLayout.finishLoadMore(false);//传入false表示加载失败
                    mIdEmpty.setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.GONE);
                    mIdTip.setText(msg);
                }
            }
        });
    }


    private void getDataFirst() {
        // Load-more is re-enabled and the list cleared before the request is sent, because the
        // callback appends to mNowDataList and may switch load-more off again.
        mPagerNUm = 1;  //设置第一页
        mRefreshLayout.setEnableLoadMore(true);  //允许上拉刷新
        mNowDataList = new ArrayList<>();
        getDataMethod(true);
    }

    /**
     * Chooses between the empty tip and the list from the accumulated size, then hands the data to
     * the adapter.
     */
    private void showListView() {
        try {
            if (mNowDataList.size() == 0) {
                mIdTip.setText("当前内容为空，请点击刷新");
                mIdEmpty.setVisibility(View.VISIBLE);
            } else {
                mIdEmpty.setVisibility(View.GONE);
            }
            if (mAdapter == null) {
                // The adapter is created on the first successful reply. Later replies pass the
                // current list through setData, which matters because getDataFirst swaps
                // mNowDataList for a new object.
                mAdapter = new ImageAdapter(mContext, mNowDataList);
                mRecyclerView.setAdapter(mAdapter);
                //子控件处理
                mRecyclerView.setNestedScrollingEnabled(false);
            } else {
                mAdapter.setData(mNowDataList, "");
            }
        } catch (Exception e) {
            // Any exception thrown while updating the list is only printed, so the screen keeps
            // its previous state.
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
    public void onClick(View v) {
        // The refresh link is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.id_refresh:
                mIdEmpty.setVisibility(View.GONE);
                // Shows the refresh header (without its onRefresh) and loads page 1 directly.
                mRefreshLayout.autoRefreshAnimationOnly();
                getDataFirst();
                break;
        }
    }
}
