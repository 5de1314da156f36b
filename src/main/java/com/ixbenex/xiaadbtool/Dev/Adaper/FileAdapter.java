/*
 * Lists FileBean entries as RecyclerView rows with a thumbnail or a type icon, and offers details,
 * deletion through DevSDK, and download into a folder under external storage. Each bind maps the
 * bean's type string to a FileType, picks the icon, and wires the icon, popup menu and download
 * button to the bean at that position. Deletion asks for confirmation and shows a full-screen
 * loading dialog while DevSDK works. On success it drops the row from the list. downFile shows a
 * progress dialog before asking for storage permission and hides it on every outcome.
 */
package com.ixbenex.xiaadbtool.Dev.Adaper;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbenex.xiaadbtool.AD.OnBasicListener;
import com.ixbenex.xiaadbtool.Bean.SQL.FileBean;
import com.ixbenex.xiaadbtool.Dev.DevDetailActivity;
import com.ixbenex.xiaadbtool.Dev.DevSDK;
import com.ixbenex.xiaadbtool.HttpServer.SearchSDK.FileType;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.LayoutDialogUtil;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.interfaces.OnSelectListener;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.LoadingDialog;
import com.brabevel.yyviewsdklibrary.YYSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FileAdapter extends RecyclerView.Adapter {
    private static final String TAG = "ApkAdapter";
    private Context mContext;
    String mSearchName;
    /**
     * Held by reference; the constructor replaces null with an empty list, while setData may store
     * null, which getItemCount counts as zero rows.
     */
    private List<FileBean> mList;

    public FileAdapter(Context mContext, List<FileBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        if (mList == null) {
            this.mList = new ArrayList<>();
        }
    }

    /**
     * One layout serves every row, so the view type is always 0.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(View.inflate(mContext, R.layout.item_base_file, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final FileBean fileBean = mList.get(position);
        // Png rows load the file's own URL as a thumbnail; every other type, including unknown
        // ones, shows the icon that FileType supplies.
        FileType fileType = getFileType(fileBean.getFileType());
        if (fileType.equals(FileType.Png)) {
            Glide.with(mContext).load(fileBean.getUrl()).into(viewHolder.icon);
        } else {
            Glide.with(mContext).load(fileType.getIcon()).into(viewHolder.icon);
        }
        // The title carries the row index, so position 2 of a file named a.txt shows as "2:a.txt".
        viewHolder.name.setText(position + ":" + fileBean.getName());
        viewHolder.detail.setText(fileBean.getPath());
        viewHolder.size.setText(fileBean.getSize());
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-size viewer is given the file URL whatever the file's type.
                YYSDK.getInstance().showBigImg(mContext, viewHolder.icon, fileBean.getUrl(), true);
            }
        });
        viewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] strings = {"文件详情", "删除文件"};
                YYSDK.getInstance().showPopup(mContext, strings, null, v, new OnSelectListener() {
                    @Override
                    public void onSelect(int i, String s) {
                        // Index 0 opens the details dialog and 1 starts the delete flow; any other
                        // index does nothing.
                        switch (i){
                            case 0:
                                info(fileBean);
                                break;
                            case 1:
                                // The confirmation shows the full path and warns that deletion
                                // cannot be undone; only the confirming button proceeds.
                                LayoutDialogUtil.showSureDialog(mContext, true, "温馨提示", "删除路径：" + fileBean.getPath() + "\n注意：删除后无法恢复，您确定要删除文件么？", true, true, "返回", "确定", new LayoutDialogUtil.OnResultClickListener() {
                                    @Override
                                    public void result(boolean isok) {
                                        if(isok){
                                            // The blocking loading dialog stays up until DevSDK
                                            // reports back and is hidden before the toast in both
                                            // outcomes.
                                            LoadingDialog.show(mContext, LoadingDialog.DialogType.FULL,true);
                                            // DevSDK is given the bean's delete URL, not the URL
                                            // used for download and thumbnails.
                                            DevSDK.getInstance().delFile(fileBean.getDelurl(), new OnBasicListener() {
                                                @Override
                                                public void result(boolean isok, String msg) {
                                                    LoadingDialog.hidden();
                                                    if(isok){
                                                        ToastUtil.success(msg);
                                                        // Removes the entry at the position captured when
                                                        // this row was bound, then redraws every row so the
                                                        // index prefixes in the titles are renumbered.
                                                        mList.remove(position);
                                                        notifyDataSetChanged();
                                                    }else{
                                                        ToastUtil.err(msg);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                break;
                        }

                    }
                });
            }
        });

        viewHolder.down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downFile(fileBean);
            }
        });

    }

    /**
     * Matches the string against FileType constant names exactly; null or empty strings yield
     * Uknow directly, and strings that name no constant yield Uknow after valueOf throws.
     */
    private FileType getFileType(String type) {
        if (TextUtils.isEmpty(type)) {
            return FileType.Uknow;
        }
        try {
            return FileType.valueOf(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FileType.Uknow;
    }

    /**
     * Caches the row's child views once per inflated layout so binding does not search the view
     * tree each time.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView more,down,icon;
        TextView name, detail, size;

        public MyViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.id_icon);
            more = v.findViewById(R.id.id_more);
            down = v.findViewById(R.id.id_down);
            name = v.findViewById(R.id.id_name);
            detail = v.findViewById(R.id.id_detail);
            size = v.findViewById(R.id.id_size);
        }
    }

    @Override
    public int getItemCount() {
        // A null list stored by setData counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Replaces the list reference and redraws every row, since nothing compares the old list with
     * the new one.
     */
    public void setData(List<FileBean> fileBeans, String searchName) {
        this.mList = fileBeans;
        this.mSearchName = searchName;
        notifyDataSetChanged();
    }


    /**
     * The loading dialog appears before the permission request, so denial, error and success each
     * hide it; cancelling it casts the context to DevDetailActivity and finishes it.
     */
    private void downFile(final FileBean fileBean) {
        LayoutDialogUtil.getInstance().loading_show(mContext, "正在下载:" + fileBean.getName(), new LayoutDialogUtil.OnCancelListener() {
            @Override
            public void oncancel() {
                ((DevDetailActivity) mContext).finish();
            }
        });
        YYPerUtils.sdThree(mContext, "本地存储权限申请目的：\n读取本地文件、文件分享、文件保存", new OnPerListener() {
            @Override
            public void result(boolean allow, String description) {
                if (allow) {
                    // Downloads go into a folder named AAA at the root of external storage,
                    // created when it does not exist yet.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/" + "AAA");
                    if (!temp.exists()) {
                        temp.mkdirs();
                    }
                    // The file URL is saved under the bean's name trimmed by localFileName, so a
                    // name "docs/a.txt" is saved as "a.txt".
                    OkHttpUtils.get().url(fileBean.getUrl()).build().execute(new FileCallBack(temp.getAbsolutePath(), localFileName(fileBean.getName())) {
                        @Override
                        public void inProgress(float progress, long total) {
                            LogUtil.d(TAG, "progress:" + progress);
                            // Progress is treated as a fraction, so 0.456 becomes 45 after the int
                            // cast truncates.
                            LayoutDialogUtil.getInstance().loading_progress((int) (progress * 100));
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtil.err("下载失败：" + e.getMessage());
                            LayoutDialogUtil.getInstance().loading_hide();
                        }

                        @Override
                        public void onResponse(File response) {
                            LayoutDialogUtil.getInstance().loading_hide();
                            // Success only reports the saved path; the dialog's result callback
                            // takes no action.
                            LayoutDialogUtil.showSureDialog(mContext, true, "下载成功", "存储路径：\n" + response.getAbsolutePath(), true, true, "返回", "确定", new LayoutDialogUtil.OnResultClickListener() {
                                @Override
                                public void result(boolean isok) {

                                }
                            });
                        }
                    });
                } else {
                    LayoutDialogUtil.getInstance().loading_hide();
                    ToastUtil.err("缺少必要权限！");
                }
            }
        });
    }

    /**
     * Keeps only the part after the last separator so the file always lands directly in the target
     * folder; a null name passes through as null.
     */
    private static String localFileName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * Builds a four-line summary of name, size, path and time, ending with a newline; the result
     * callback is empty, so neither button triggers any action.
     */
    private void info(FileBean fileBean) {
        String msg = "名称：" + fileBean.getName() + "\n" +
                "大小：" + fileBean.getSize() + "\n" +
                "路径：" + fileBean.getPath() + "\n" +
                "时间：" + fileBean.getTime() + "\n";
        LayoutDialogUtil.showSureDialog(mContext, true, "文档详情", msg, false, false, "返回", "确定", new LayoutDialogUtil.OnResultClickListener() {
            @Override
            public void result(boolean isok) {

            }
        });
    }

}
