/*
 * Lists FileBean entries page by page from DevSDK.getFileList inside a pull-to-refresh layout,
 * falling back to a panel with a tip and a retry button when nothing loads. onCreateView keeps one
 * inflated view, registers the refresh and load-more listeners, configures the RecyclerView the
 * first time only and requests page 1. getDataFirst starts over at page 1 with an empty
 * mNowDataList; each load-more raises the page first. Results close the matching spinner,
 * accumulate into mNowDataList and reach the screen through showListView, which creates the
 * FileAdapter once and later passes it the current list.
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
import com.ixbenex.xiaadbtool.Bean.SQL.FileBean;
import com.ixbenex.xiaadbtool.Dev.Adaper.FileAdapter;
import com.ixbenex.xiaadbtool.Dev.DevSDK;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.DpUtil;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class Fragment_File extends Fragment implements View.OnClickListener {
    private final static String TAG = "Fragment_File";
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
     * Page number sent with each request: reset to 1 by getDataFirst and raised by one before each
     * load-more, so the third request of a session asks for page 3.
     */
    private int mPagerNUm;
    /**
     * Collects the rows of every page since the last getDataFirst. A refresh replaces the list
     * object instead of clearing it, so the adapter must be handed the new one.
     */
    private List<FileBean> mNowDataList;
    private FileAdapter mAdapter;
    /**
     * Makes the decoration and layout manager setup run only once per instance, because each
     * addItemDecoration call adds another decoration to the RecyclerView.
     */
    private boolean mHasaddBorder;

    public Fragment_File() {
    }

    /**
     * mContext is assigned only through this constructor and is what the layout manager and
     * FileAdapter receive.
     */
    @SuppressLint("ValidFragment")
    public Fragment_File(Context context) {
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is reused if the fragment's view is created again, and the listener wiring and
        // the page 1 request below still run on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_file, container, false);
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
                // The increment happens before the request, so the result handled in getDataMethod
                // is for the new page.
                mPagerNUm = mPagerNUm + 1;
                getDataMethod(false);
            }
        });
    }

    /**
     * isFresh selects whether the refresh spinner or the load-more spinner is finished when the
     * result arrives.
     */
    private void getDataMethod(final boolean isFresh) {
        DevSDK.getInstance().getFileList(mPagerNUm, new DevSDK.OnFileListListener() {
            @Override
            public void result(boolean success, String content, int count, int page, int pageCount, List<FileBean> fileBeanList) {
                // The result is skipped unless the fragment is visible with its view attached, so
                // a result arriving after the user leaves changes nothing.
                if (isVisible()) {
                    if (success) {
                        mIdTopTip.setTitle("文档总数：" + count);
                        mIdEmpty.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        if (mNowDataList == null) {
                            mNowDataList = new ArrayList<>();
                        }
                        if (fileBeanList == null) {
                            fileBeanList = new ArrayList<>();
                        }
                        // A page without rows stops paging by disabling load-more until the next
                        // getDataFirst, and the toast shows even if the first page is the empty
                        // one.
                        if (fileBeanList.size() == 0) {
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
                            // Rows are appended, for example 20 from page 1 and 20 from page 2
                            // give 40 entries.
                            mNowDataList.addAll(fileBeanList);
                        }
                        showListView();
                    } else {
                        if (isFresh) {
                            mRefreshLayout.finishRefresh(0);
                        } else {
                            mRefreshLayout.finishLoadMore(0);
                        }
                        mRefreshLayout.finishLoadMore(false);
                        // The failure message from the callback goes into the tip while the
                        // refresh layout is hidden. Only a later successful result shows the
                        // layout again.
                        mIdEmpty.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                        mIdTip.setText(content);
                    }

                }
            }
        });
    }

    /**
     * The page counter and list are reset before asking, so stale rows are never merged with the
     * new first page, and load-more is re-enabled in case an empty page turned it off.
     */
    private void getDataFirst() {
        mPagerNUm = 1;
        mRefreshLayout.setEnableLoadMore(true);
        mNowDataList = new ArrayList<>();
        getDataMethod(true);
    }

    private void showListView() {
        try {
            // A successful but empty first page leaves the list empty, so the panel with the
            // refresh prompt is shown.
            if (mNowDataList.size() == 0) {
                mIdTip.setText("当前内容为空，请点击刷新");
                mIdEmpty.setVisibility(View.VISIBLE);
            } else {
                mIdEmpty.setVisibility(View.GONE);
            }
            // The adapter is created once. Afterwards setData receives the current list, which may
            // be a new object after getDataFirst, and exceptions are only printed.
            if (mAdapter == null) {
                mAdapter = new FileAdapter(mContext, mNowDataList);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setNestedScrollingEnabled(false);
            } else {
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
        int id = view.getId();
        // The retry button hides the panel and plays the header animation without triggering
        // onRefresh, then requests page 1 directly with getDataFirst, so only one request is made.
        if (id == R.id.id_refresh) {
            mIdEmpty.setVisibility(View.GONE);
            mRefreshLayout.autoRefreshAnimationOnly();
            getDataFirst();
        }
    }
}
