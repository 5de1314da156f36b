/*
 * Shows a paged list of ApkBean entries fetched through DevSDK.getAppList inside a pull-to-refresh
 * layout, with a panel for empty or failed results. onCreateView keeps one inflated view, attaches
 * the refresh and load-more listeners, sets up the RecyclerView on the first creation only, and
 * loads page 1. getDataFirst resets the page counter and the shared mNowDataList, while load-more
 * advances the counter first. Each result closes the matching spinner, appends rows to
 * mNowDataList and calls showListView, which builds the ApkAdapter once and afterwards hands it
 * the current list.
 */
package com.ixbenex.xiaadbtool.Dev.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.ixbenex.xiaadbtool.Bean.SQL.ApkBean;
import com.ixbenex.xiaadbtool.Dev.Adaper.ApkAdapter;
import com.ixbenex.xiaadbtool.Dev.DevSDK;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.DpUtil;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class Fragment_App extends Fragment implements View.OnClickListener {
    private final static String TAG = "Fragment_App";
    private Context mContext;
    TextView mIdTip;
    private View mView;
    TextView mIdRefresh;
    LinearLayout mIdEmpty;
    ClassicsHeader mIdHeader;
    MyTitleView mIdTopTip;
    RecyclerView mRecyclerView;
    NestedScrollView mIdNetscrollview;
    SmartRefreshLayout mRefreshLayout;
    /**
     * Page requested last: getDataFirst sets it to 1 and each load-more adds one before asking, so
     * the load-more after the first page asks for page 2.
     */
    private int mPagerNUm;
    /**
     * Holds every row received since the last getDataFirst, which swaps in a new empty list;
     * showListView gives whichever list is current to the adapter.
     */
    private List<ApkBean> mNowDataList;
    private ApkAdapter mApkAdapter;
    /**
     * Makes the decoration and layout manager setup run once per fragment instance, since
     * RecyclerView keeps every decoration added and repeated view creation would stack the
     * spacing.
     */
    private boolean mHasaddBorder;

    public Fragment_App() {
    }

    /**
     * Only this constructor sets mContext, which later goes to the layout manager and the adapter.
     */
    @SuppressLint("ValidFragment")
    public Fragment_App(Context context) {
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused if onCreateView runs again, but the listeners are
        // reattached and page 1 is reloaded every time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_app, container, false);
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
        if (!mHasaddBorder) {
            mHasaddBorder = true;
            DefaultItemDecoration defaultItemDecoration =
                    new DefaultItemDecoration(getResources().getColor(R.color.transparent), -1, DpUtil.dip2px(MyApp.getContext(), 10f), 99);
            mRecyclerView.addItemDecoration(defaultItemDecoration);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setFocusable(false);
        }
        getDataFirst();
        return mView;
    }

    private void setRefresh() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getDataFirst();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The counter moves before the request, so the rows returned belong to the new
                // page.
                mPagerNUm = mPagerNUm + 1;
                getDataMethod(false);
            }
        });
    }

    /**
     * isFresh is true for a first-page reload and false for load-more; it picks which spinner,
     * refresh or load-more, gets closed.
     */
    private void getDataMethod(final boolean isFresh) {
        DevSDK.getInstance().getAppList(mPagerNUm, new DevSDK.OnAppListListener() {
            @Override
            public void result(boolean success, String content, int apkCount, int page, int pageCount, List<ApkBean> apkBeanList) {
                // isVisible is false once the fragment is hidden or its view is detached, so a
                // late result touches no views.
                if (isVisible()) {
                    if (success) {
                        mIdTopTip.setTitle("应用总数：" + apkCount);
                        mIdEmpty.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        if (mNowDataList == null) {
                            mNowDataList = new ArrayList<>();
                        }
                        if (apkBeanList == null) {
                            apkBeanList = new ArrayList<>();
                        }
                        // An empty page ends paging: load-more stays off until getDataFirst turns
                        // it back on, and the toast appears even when the empty page is the first
                        // one.
                        if (apkBeanList.size() == 0) {
                            if (isFresh) {
                                mRefreshLayout.finishRefresh();
                            } else {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            LogUtil.d("ShareFragment_Detail", "关闭刷新");
                            LogUtil.d("ShareFragment_Detail", "已经到底了哦");
                            mRefreshLayout.setEnableLoadMore(false);
                            ToastUtil.warning("已经到底了哦");
                            mRefreshLayout.finishLoadMore(true);
                        } else {
                            if (isFresh) {
                                mRefreshLayout.finishRefresh(0);
                            } else {
                                mRefreshLayout.finishLoadMore(0);
                            }
                            LogUtil.d("ShareFragment_Detail", "关闭刷新");
                            mRefreshLayout.setEnableLoadMore(true);
                            mRefreshLayout.finishLoadMore(true);
                            // Pages are appended in arrival order, for example 20 rows from page 1
                            // plus 15 from page 2 leave 35 rows.
                            mNowDataList.addAll(apkBeanList);
                        }
                        showListView();
                    } else {
                        if (isFresh) {
                            mRefreshLayout.finishRefresh(0);
                        } else {
                            mRefreshLayout.finishLoadMore(0);
                        }
                        mRefreshLayout.finishLoadMore(false);
                        // After a failure the refresh layout is hidden and the callback's message
                        // is shown. Only a later successful result makes the layout visible again,
                        // so the id_refresh button is the way back.
                        mIdEmpty.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                        mIdTip.setText(content);
                    }

                }
            }
        });
    }

    /**
     * A refresh replaces the rows instead of appending to them because the list is replaced before
     * the request, and load-more is re-enabled after an earlier empty page switched it off.
     */
    private void getDataFirst() {
        mPagerNUm = 1;
        mRefreshLayout.setEnableLoadMore(true);
        mNowDataList = new ArrayList<>();
        getDataMethod(true);
    }

    private void showListView() {
        try {
            // The empty panel shows when no rows have accumulated, for example a successful first
            // page with zero items.
            if (mNowDataList.size() == 0) {
                mIdTip.setText("当前内容为空，请点击刷新");
                mIdEmpty.setVisibility(View.VISIBLE);
            } else {
                mIdEmpty.setVisibility(View.GONE);
            }
            // The adapter is built with the first list only. Later calls pass the list again
            // because getDataFirst replaces the list object, and any exception is caught and only
            // printed.
            if (mApkAdapter == null) {
                mApkAdapter = new ApkAdapter(mContext, mNowDataList);
                mRecyclerView.setAdapter(mApkAdapter);
                mRecyclerView.setNestedScrollingEnabled(false);
            } else {
                mApkAdapter.setData(mNowDataList, "");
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

    /**
     * The empty panel is hidden at once. The header animation starts without firing onRefresh,
     * so getDataFirst, called directly here, requests page 1 once.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.id_refresh) {
            mIdEmpty.setVisibility(View.GONE);
            mRefreshLayout.autoRefreshAnimationOnly();
            getDataFirst();
        }
    }
}
