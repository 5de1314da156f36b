/*
 * Builds folder browsing on top of FileAdapter's rows. FileAdapter binds each row first; rows
 * whose fileType is Folder then lose their detail and download buttons and open the folder when
 * the row or its icon is tapped. Opening a folder asks DevSDK for its children, swaps them in
 * through setData, and passes the path and list to the optional listener so the owner can track
 * the current folder.
 */
package com.ixbenex.xiaadbtool.Dev.Adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixbenex.xiaadbtool.Bean.SQL.FileBean;
import com.ixbenex.xiaadbtool.Dev.DevSDK;
import com.ixbenex.xiaadbtool.HttpServer.SearchSDK;
import com.ixbenex.xiaadbtool.R;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.LoadingDialog;

import java.util.List;

/**
 * 文件夹浏览：文件夹行点击进入该文件夹，文件行与文档列表相同（详情、删除、下载）
 */
public class TransferAdapter extends FileAdapter {
    private Context mContext;
    /**
     * Kept in step with the parent's list through setData, so onBindViewHolder reads the same list
     * the parent binds.
     */
    private List<FileBean> mList;
    private OnFolderClickListener mOnFolderClickListener;

    public interface OnFolderClickListener {
        void result(String currentPath, List<FileBean> fileBeans);
    }

    public TransferAdapter(Context context, List<FileBean> list) {
        super(context, list);
        mContext = context;
        mList = list;
    }

    public void setOnFolderClickListener(OnFolderClickListener listener) {
        mOnFolderClickListener = listener;
    }

    @Override
    public void setData(List<FileBean> list, String searchName) {
        // The list is replaced here as well as in the parent; without this, positions would index
        // the old list.
        mList = list;
        super.setData(list, searchName);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The parent binds first, and only the folder-specific changes are applied over its
        // result.
        super.onBindViewHolder(holder, position);
        final FileBean bean = mList.get(position);
        boolean folder = SearchSDK.FileType.Folder.toString().equals(bean.getFileType());
        View v = holder.itemView;
        v.findViewById(R.id.id_more).setVisibility(folder ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.id_down).setVisibility(folder ? View.GONE : View.VISIBLE);
        if (folder) {
            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpFolderByPath(bean.getPath());
                }
            };
            v.setOnClickListener(open);
            v.findViewById(R.id.id_icon).setOnClickListener(open);
        } else {
            // Rows are recycled, so a file row reusing a folder row's view must lose that view's
            // open-folder listener.
            v.setOnClickListener(null);
        }
    }

    /**
     * 打开文件夹：获取其子列表，显示并通知监听
     */
    public void jumpFolderByPath(final String path) {
        // The dialog is shown before the request and hidden first thing in the callback, on
        // success and failure alike.
        LoadingDialog.show(mContext, LoadingDialog.DialogType.CENTER, true);
        DevSDK.getInstance().getFolderList(path, new DevSDK.OnFileListListener() {
            @Override
            public void result(boolean isSuccess, String msg, int totalData, int nowPage, int totalPage, List<FileBean> list) {
                LoadingDialog.hidden();
                // On failure the current list stays on screen and the listener is not told.
                if (!isSuccess) {
                    ToastUtil.err(msg);
                    return;
                }
                // An empty search name is passed, since a folder listing is not a search.
                setData(list, "");
                if (mOnFolderClickListener != null) mOnFolderClickListener.result(path, list);
            }
        });
    }
}
