/*
 * Lists files through DevSDK, shows them in a RecyclerView with pull-to-refresh, and lets the user
 * browse folders, create a folder, upload a picked file into the current folder and delete the
 * current folder. Navigation state lives in jumpPathList, a breadcrumb trail of absolute folder
 * paths shown in a horizontal list. Its last entry is the current folder, and an empty trail means
 * the root, DevSDK.mSDPath. TransferAdapter performs each folder jump and reports the new folder
 * through its folder-click callback, which updates the buttons, the trail and the file count.
 * getDataFirst resets all this state and reloads. onCreateView must run before anything else,
 * because every other method uses the views it looks up.
 */
package com.ixbenex.xiaadbtool.Dev.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.AD.OnBasicListener;
import com.ixbenex.xiaadbtool.Bean.SQL.FileBean;
import com.ixbenex.xiaadbtool.Dev.Adaper.TransferAdapter;
import com.ixbenex.xiaadbtool.Dev.DevSDK;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.DpUtil;
import com.ixbenex.xiaadbtool.Util.LayoutDialogUtil;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.ixbenex.xiaadbtool.View.HorizontalListView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.brabevel.yyfilepickerlibrary.SDK.YYPickSDK;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.LoadingDialog;
import com.brabevel.yyviewsdklibrary.View.MyTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows the folder browser and handles its toolbar buttons through onClick.
 */
public class Fragment_Folder extends Fragment implements View.OnClickListener {


    private static final String TAG = "Fragment_File";
    /**
     * The view is inflated once and kept, so later onCreateView calls look up the same view tree
     * again and return it.
     */
    private View mView;
    TextView mIdTip;
    TextView mIdRefresh;
    LinearLayout mIdEmpty;
    NestedScrollView mIdNetscrollview;
    TextView mIdHome;
    HorizontalListView mIdHorListview;
    MyTitleView mIdTopTip;
    ImageView mFolderBack1;
    ImageView mFolderNew;
    ImageView mFolderImport;
    ImageView mFolderDel;
    TextView mFolderBack;
    LinearLayout mFolderEmpty;
    RecyclerView mRecyclerView;
    SmartRefreshLayout mRefreshLayout;
    ClassicsHeader mIdHeader;
    /**
     * Page number passed to getSDList; getDataFirst sets it back to 1.
     */
    private int mPagerNUm;
    /**
     * Null until showListView first runs. After that the same adapter is kept and later loads hand
     * it new data.
     */
    private TransferAdapter mAdapter;
    /**
     * Makes sure the item decoration and layout manager are added to the kept RecyclerView only
     * once, even though onCreateView can run many times.
     */
    private boolean mHasaddBorder;
    /**
     * The root listing collected from getSDList results. getDataFirst replaces it, and each
     * non-empty result is appended to it.
     */
    private List<FileBean> mNowDataList;
    /**
     * Only the one-argument constructor sets this; with the no-argument constructor it stays null.
     */
    private Context mContext;
    /**
     * Breadcrumb trail of folder paths from just below the root down to the current folder; the
     * root itself is never stored here.
     */
    private List<String> jumpPathList = new ArrayList<>();

    /**
     * The stored context is used for dialogs, the layout manager, both adapters and the permission
     * and picker calls.
     */
    public Fragment_Folder(Context context) {
        mContext = context;
    }

    /**
     * The framework needs a public no-argument constructor to re-create a fragment; this one
     * leaves mContext unset.
     */
    public Fragment_Folder() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call. The lookups below run every time so the
        // fields always point into mView.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_folder, container, false);
        }
        mIdTip = mView.findViewById(R.id.id_tip);
        mIdRefresh = mView.findViewById(R.id.id_refresh);
        mIdEmpty = mView.findViewById(R.id.id_empty);
        mIdHeader = mView.findViewById(R.id.id_header);
        mIdHome = mView.findViewById(R.id.id_home);
        mIdHorListview = mView.findViewById(R.id.id_hor_listview);
        mIdTopTip = mView.findViewById(R.id.id_top_tip);
        mFolderBack1 = mView.findViewById(R.id.folder_back1);
        mFolderNew = mView.findViewById(R.id.folder_new);
        mFolderImport = mView.findViewById(R.id.folder_import);
        mFolderDel = mView.findViewById(R.id.folder_del);
        mFolderBack = mView.findViewById(R.id.folder_back);
        mFolderEmpty = mView.findViewById(R.id.folder_empty);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mIdNetscrollview = mView.findViewById(R.id.id_netscrollview);
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);

        mIdRefresh.setOnClickListener(this);
        mIdHome.setOnClickListener(this);
        mFolderBack.setOnClickListener(this);

        mFolderBack1.setOnClickListener(this);
        mFolderNew.setOnClickListener(this);
        mFolderImport.setOnClickListener(this);
        mFolderDel.setOnClickListener(this);

        // Registers the pull-down listener before the first load so a refresh gesture always
        // triggers a full reset.
        setRefresh();

        //设置分隔线颜色
        if (!mHasaddBorder) {
            // The flag is set first so this block runs once per fragment instance. Adding the
            // decoration again would add the 10dp spacing a second time.
            mHasaddBorder = true;
            // A transparent colour makes the decoration add space only. The 10dp value is
            // converted to pixels through DpUtil.
            DefaultItemDecoration itemDecoration = new DefaultItemDecoration(getResources().getColor(R.color.transparent),
                    -1, DpUtil.dip2px(MyApp.getContext(), 10), 99);
            mRecyclerView.addItemDecoration(itemDecoration);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setFocusable(false);
        }

        //获取列表
        getDataFirst();
        return mView;
    }

    //配置刷新
    private void setRefresh() {
        // A pull-down always goes back to the root through getDataFirst; it never reloads only the
        // folder being shown.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDataFirst();
            }
        });
    }

    /**
     * 主页面刷新数据
     *
     * @param isTopFresh 是否下拉刷新
     */
    private void getDataMethod(final boolean isTopFresh) {
        // Shows a loading dialog, then asks DevSDK for page mPagerNUm of the listing. isTopFresh
        // decides whether the refresh or the load-more indicator is closed.
        LoadingDialog.show(mContext, LoadingDialog.DialogType.CENTER, true);
        DevSDK.getInstance().getSDList(mPagerNUm, new DevSDK.OnFileListListener() {
            @Override
            public void result(boolean hasSuccess, String msg, int total, int page, int pageCount, List<FileBean> list) {
                LoadingDialog.hidden();
                // The dialog is hidden first so it never stays open. A result that arrives while
                // the fragment is not visible is then dropped, so hidden views are never touched.
                if (!isVisible()) {
                    return;
                }
                if (hasSuccess) {
                    // The title uses the total reported by the callback, not the number of items
                    // received on this page.
                    mIdTopTip.setTitle("文件总数：" + total);

                    mIdEmpty.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);

                    if (mNowDataList == null) {
                        mNowDataList = new ArrayList<>();
                    }
                    // A null list is treated as empty, so it goes through the end-of-data branch
                    // below.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    // An empty result closes the indicator, turns off load-more and shows a
                    // warning toast. This also happens when the very first page is empty.
                    if (list.size() == 0) {     //加载到底了
                        if (isTopFresh) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        LogUtil.d("ShareFragment_Detail", "关闭刷新");

                        LogUtil.d("ShareFragment_Detail", "已经到底了哦");
                        mRefreshLayout.setEnableLoadMore(false);
                        ToastUtil.warning("已经到底了哦");

                        mRefreshLayout.finishLoadMore(true);
                    } else {    //加载到数据
                        if (isTopFresh) {
                            mRefreshLayout.finishRefresh(0);
                        } else {
                            mRefreshLayout.finishLoadMore(0);
                        }
                        LogUtil.d("ShareFragment_Detail", "关闭刷新");
                        mRefreshLayout.setEnableLoadMore(true);
                        mRefreshLayout.finishLoadMore(true);
                        // Items are appended. This only adds to a fresh list because getDataFirst
                        // replaced mNowDataList before the request.
                        mNowDataList.addAll(list);
                    }

                    //显示列表
                    showListView();
                } else {
                    // On failure the list is hidden and the empty panel shows the message from
                    // DevSDK. mNowDataList is left as it was.
                    if (isTopFresh) {
                        mRefreshLayout.finishRefresh(0);
                    } else {
                        mRefreshLayout.finishLoadMore(0);
                    }
                    mRefreshLayout.finishLoadMore(false);
                    mIdEmpty.setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.GONE);
                    mIdTip.setText(msg);
                }
            }
        });
    }

    /**
     * 第一次加载
     */
    private void getDataFirst() {
        // The back and delete buttons are hidden because the reset goes back to the root.
        mFolderBack1.setVisibility(View.GONE);   //后退按钮
        mFolderDel.setVisibility(View.GONE);    //删除按钮

        mPagerNUm = 1;
        mRefreshLayout.setEnableLoadMore(true);
        mNowDataList = new ArrayList<>();
        // Clearing the trail matches the root, which is never stored in jumpPathList.
        jumpPathList.clear();
        // The trail is reset to the root. The click listener is set again here because
        // showPathList also replaces it.
        mIdHorListview.setAdapter(new PathAdapter(jumpPathList));
        mFolderEmpty.setVisibility(View.GONE);

        //刷新路径
        mIdHorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the trail directly. The jump then comes back
                // through the folder-click callback, which trims the trail to that entry.
                String selectPath = jumpPathList.get(position);
                mAdapter.jumpFolderByPath(selectPath);
            }
        });

        // Passes true so the result closes the pull-down refresh indicator rather than the
        // load-more one.
        getDataMethod(true);
    }

    //显示列表
    private void showListView() {
        try {
            // The empty hint depends only on the root listing, not on the folder being browsed.
            if (mNowDataList.size() == 0) {
                mIdTip.setText("当前内容为空，请点击刷新");
                mIdEmpty.setVisibility(View.VISIBLE);
            } else {
                mIdEmpty.setVisibility(View.GONE);
            }
            // The adapter and its folder-click callback are set up once. Every later folder change
            // goes through that callback.
            if (mAdapter == null) {
                mAdapter = new TransferAdapter(mContext, mNowDataList);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setNestedScrollingEnabled(false);//禁止滑动

                mAdapter.setOnFolderClickListener(new TransferAdapter.OnFolderClickListener() {

                    @Override
                    public void result(String currentPath, List<FileBean> fileBeans) {
                        // At the root the back and delete buttons are hidden and the breadcrumb
                        // trail is emptied; the root is never added to it.
                        if (currentPath.equals(DevSDK.mSDPath)) {
                            mFolderBack1.setVisibility(View.GONE);   //后退按钮
                            mFolderDel.setVisibility(View.GONE);    //删除按钮
                            mFolderEmpty.setVisibility(View.GONE);
                            jumpPathList.clear();
                            mIdHorListview.setAdapter(new PathAdapter(jumpPathList));
                        } else {
                            mFolderBack1.setVisibility(View.VISIBLE);   //后退按钮
                            mFolderDel.setVisibility(View.VISIBLE);    //删除按钮
                        }
                        // For a non-root folder, showPathList either appends the path or cuts the
                        // trail back to it if it is already present.
                        if (!currentPath.equals(DevSDK.mSDPath)) {
                            showPathList(currentPath);
                        }

                        if (fileBeans == null) {
                            fileBeans = new ArrayList<>();
                        }

                        // Inside a folder the title counts the entries the adapter passed in,
                        // unlike the server total used for the root listing.
                        mIdTopTip.setTitle("文件总数:" + fileBeans.size());
                        if (fileBeans.size() > 0) {
                            mFolderEmpty.setVisibility(View.GONE);
                        } else {
                            mFolderEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // Later loads give the existing adapter the newly reset root list instead of
                // creating another adapter.
                mAdapter.setData(mNowDataList, "");
            }
        } catch (Exception e) {
            // Any exception while updating the views is printed and swallowed, so the screen keeps
            // its previous state.
            e.printStackTrace();
        }
    }

    //显示路径列表
    private void showPathList(String newStringPath) {
        // Example: with the trail [/sd/a, /sd/a/b, /sd/a/b/c], the path /sd/a/b is found at index
        // 1 and the trail becomes [/sd/a, /sd/a/b]. The path /sd/a/b/c/d is not found and is
        // appended. Any path not in the trail is appended, without checking that it is a child of
        // the last entry.
        int existIndex = -1;
        for (int i = 0; i < jumpPathList.size(); i++) {
            if (jumpPathList.get(i).equals(newStringPath)) {
                existIndex = i;
                break;
            }
        }
        if (existIndex == -1) {     //没找到尾部增加
            jumpPathList.add(newStringPath);
        } else {  //找到了就丢弃后面元素
            // Keeps the entries up to and including the match, dropping the deeper folders after
            // it.
            List<String> newDatas = new ArrayList<>();
            for (int i = 0; i < jumpPathList.size(); i++) {
                String item = jumpPathList.get(i);
                if (i <= existIndex) {
                    newDatas.add(item);
                }
            }
            jumpPathList.clear();
            jumpPathList.addAll(newDatas);

        }   //刷新并绑定数据
        // A new adapter is built on each change, and the click listener is set again for it.
        mIdHorListview.setAdapter(new PathAdapter(jumpPathList));
        mIdHorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectPath = jumpPathList.get(position);
                mAdapter.jumpFolderByPath(selectPath);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_refresh:
                mIdEmpty.setVisibility(View.GONE);
                // Only the refresh animation is started here; the data itself is reloaded by
                // getDataFirst.
                mRefreshLayout.autoRefreshAnimationOnly();
                getDataFirst();

                break;
            case R.id.id_home:
                getDataFirst();  //加载到数据
                break;
            case R.id.folder_back:
            case R.id.folder_back1:
                // With zero or one entry, the parent is the root, so a full reset is used instead
                // of a jump.
                if (jumpPathList.size() <= 1) {   //根目录主动刷新
                    getDataFirst();  //加载到数据
                } else {
                    // The second-to-last entry is the parent of the current folder. The
                    // folder-click callback then trims the trail through showPathList.
                    mAdapter.jumpFolderByPath(jumpPathList.get(jumpPathList.size() - 2));
                }
                break;
            case R.id.folder_new:
                // The new folder goes into the last trail entry, or into the root when the trail
                // is empty.
                if (jumpPathList.size() > 0) {
                    newFolder(jumpPathList.get(jumpPathList.size() - 1));
                } else {
                    newFolder(DevSDK.mSDPath);
                }
                break;
            case R.id.folder_import:
                if (jumpPathList.size() > 0) {
                    inputFolder(jumpPathList.get(jumpPathList.size() - 1));
                } else {
                    inputFolder(DevSDK.mSDPath);
                }
                break;
            case R.id.folder_del:
                // An empty trail means the root is shown, and deleting it is refused with an error
                // toast.
                if (jumpPathList.size() > 0) {
                    delFolder(jumpPathList.get(jumpPathList.size() - 1));
                } else {
                    ToastUtil.err("根目录不允许删除！");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Only calls the superclass; nothing is refreshed on resume.
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Only calls the superclass; mView is kept and reused by the next onCreateView.
        super.onDestroyView();
    }

    /**
     * Asks for confirmation, then deletes filePath through DevSDK. On success it moves to the
     * folder's parent.
     */
    private void delFolder(final String filePath) {
        LayoutDialogUtil.showSureDialog(mContext, true, "温馨提示",
                "删除路径：" + filePath + "\n注意：删除后无法恢复，您确定要删除文件夹么？"
                , true, true, "返回", "确定", new LayoutDialogUtil.OnResultClickListener() {
                    @Override
                    public void result(boolean confirm) {
                        if (confirm) {
                            LoadingDialog.show(mContext, LoadingDialog.DialogType.FULL, true, "");
                            DevSDK.getInstance().delFolder(filePath, new OnBasicListener() {
                                @Override
                                public void result(boolean hasSuccess, String msg) {
                                    // As in the other callbacks, the dialog is hidden before
                                    // a result for a fragment that is not visible is dropped.
                                    LoadingDialog.hidden();
                                    if (!isVisible()) {
                                        return;
                                    }
                                    if (hasSuccess) {
                                        ToastUtil.success(msg);

                                        // The parent path is the text before the last "/". For
                                        // example, "/sd/a/b" gives "/sd/a". If filePath contains
                                        // no "/", lastIndexOf returns -1 and substring throws.
                                        String beforePath = filePath.substring(0, filePath.lastIndexOf("/"));
                                        // Example: with the trail [/sd/a, /sd/a/b], deleting
                                        // /sd/a/b gives /sd/a. It is found at index 0 and the
                                        // trail becomes [/sd/a]. The callback from the jump below
                                        // then finds it again and leaves the trail unchanged.
                                        if (!beforePath.equals(DevSDK.mSDPath)) {
                                            showPathList(beforePath);
                                        }
                                        // The jump reloads the parent folder so the deleted folder
                                        // no longer appears in the list.
                                        mAdapter.jumpFolderByPath(beforePath);
                                    } else {
                                        ToastUtil.err(msg);
                                    }
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Opens a text-input dialog and creates the named folder inside filePath.
     */
    private void newFolder(final String filePath) {
        LayoutDialogUtil.getInstance().edit(mContext, InputType.TYPE_CLASS_TEXT, "新建文件夹", "请输入文件夹名称", "", new LayoutDialogUtil.EditMethod() {
            @Override
            public void edit(String newName) {
                // An empty name closes the dialog without doing anything.
                if (!TextUtils.isEmpty(newName)) {
                    LoadingDialog.show(mContext, LoadingDialog.DialogType.FULL, true);
                    DevSDK.getInstance().newFolder(filePath, newName, new OnBasicListener() {
                        @Override
                        public void result(boolean hasSuccess, String msg) {
                            LoadingDialog.hidden();
                            if (hasSuccess) {
                                ToastUtil.success("新建成功！");
                                // Jumping to the same folder again reloads it so the new folder
                                // shows up.
                                mAdapter.jumpFolderByPath(filePath);
                            } else {
                                ToastUtil.err(msg);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the storage permission first. The picker and upload run only if the permission is
     * granted.
     */
    private void inputFolder(final String filePath) {
        YYPerUtils.sdThree(mContext, "本地存储权限申请目的：\n" + "读取本地文件、文件分享、文件保存", new OnPerListener() {
            @Override
            public void result(boolean hasSuccess, String msg) {
                // On success the file picker opens, filtered to the extensions listed after the
                // listener.
                if (hasSuccess) {
                    //选择一个要上传的文件
                    YYPickSDK.getInstance(mContext).choseFileList(1, true, new YYPickSDK.OnPickListener() {
                        @Override
                        public void result(boolean success, String tip, List<String> list) {
                            if (success) {
                                // Only the first picked path is uploaded.
                                final String fileName = list.get(0);

                                LoadingDialog.show(mContext, LoadingDialog.DialogType.CENTER, true, "文件上传中，请稍候……");
                                DevSDK.getInstance().uploadFile(filePath, fileName, new OnBasicListener() {
                                    @Override
                                    public void result(boolean hasSuccess, String msg) {
                                        LoadingDialog.hidden();
                                        if (hasSuccess) {
                                            ToastUtil.success("上传成功！");
                                            // The target folder is reloaded so the uploaded file
                                            // appears in it.
                                            mAdapter.jumpFolderByPath(filePath);
                                        } else {
                                            ToastUtil.err(msg);
                                        }
                                    }
                                });
                            }
                        }
                    }, "apk", "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "xml", "htm", "html", "zip", "rar", "jpg", "png", "jpeg", "bmp", "mp4", "3gp", "aiv", "avi", "rmvb", "vob", "flv", "mkv", "mov", "mpg", "mp3", "wav", "flac", "ogg", "aac", "wma", "gif");


                } else {
                    // If the permission is refused, only an error toast is shown.
                    ToastUtil.err("缺少必要权限！");

                }
            }
        });


    }

    /**
     * Renders the breadcrumb trail. Clicks use the position with jumpPathList directly, so getItem
     * and getItemId are never needed and return fixed values.
     */
    private class PathAdapter extends BaseAdapter {
        private List<String> mList;

        /**
         * Keeps a reference to the list it is given; callers pass jumpPathList itself.
         */
        public PathAdapter(List<String> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored.
            View view = View.inflate(mContext, R.layout.item_folder_path, null);
            TextView nameView = view.findViewById(R.id.id_name);

            String paths = mList.get(position);
            // Shows the last path segment followed by ">". For example, "/sd/a/b" becomes "b>".
            // With no "/", lastIndexOf returns -1, so the whole string is shown.
            nameView.setText(paths.substring(paths.lastIndexOf("/") + 1) + ">");
            return view;
        }
    }
}
