/*
 * Shows videos in the music row layout. Each row's detail button opens a dialog with name, size,
 * path and duration, and its download button runs down(). down() shows a cancellable progress
 * dialog, asks for storage permission, and then streams the file from the bean's url into an AAA
 * folder on external storage, reporting progress, failure or the saved path. setData swaps the
 * list and redraws every row.
 */
package com.ixbenex.xiaadbtool.Dev.Adaper;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbenex.xiaadbtool.Bean.SQL.VideoBean;
import com.ixbenex.xiaadbtool.Dev.DevDetailActivity;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.LayoutDialogUtil;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 视频列表：与音乐列表相同的行（下载、详情含时长）
 */
public class VideoAdapter extends RecyclerView.Adapter {
    private static final String TAG = "VideoAdapter";
    private Context mContext;
    private List<VideoBean> mList;

    public VideoAdapter(Context context, List<VideoBean> list) {
        mContext = context;
        // A null list becomes an empty one here; setData can still set null, which getItemCount
        // treats as zero rows.
        mList = list == null ? new ArrayList<VideoBean>() : list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the music row layout, so the view ids looked up below must exist in
        // item_base_music.
        return new RecyclerView.ViewHolder(View.inflate(mContext, R.layout.item_base_music, null)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoBean bean = mList.get(position);
        View v = holder.itemView;
        // Every row shows the same bundled video icon instead of a thumbnail.
        Glide.with(mContext).load(R.drawable.f_video).into((ImageView) v.findViewById(R.id.id_icon));
        ((TextView) v.findViewById(R.id.id_name)).setText(position + ":" + bean.getName());
        ((TextView) v.findViewById(R.id.id_detail)).setText(bean.getPath());
        ((TextView) v.findViewById(R.id.id_size)).setText(bean.getSize());
        //详情
        v.findViewById(R.id.id_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = "名称：" + bean.getName() + "\n" + "大小：" + bean.getSize() + "\n"
                        + "路径：" + bean.getPath() + "\n" + "时长：" + bean.getDurationStr() + "\n";
                LayoutDialogUtil.showSureDialog(mContext, true, "视频详情", text, false, false, "返回", "确定", null);
            }
        });
        //下载
        v.findViewById(R.id.id_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                down(bean);
            }
        });
    }

    private void down(final VideoBean bean) {
        // Cancelling finishes the activity by casting mContext, so this adapter must be built with
        // a DevDetailActivity as its context.
        LayoutDialogUtil.getInstance().loading_show(mContext, "正在下载:" + bean.getName(), new LayoutDialogUtil.OnCancelListener() {
            @Override
            public void oncancel() {
                ((DevDetailActivity) mContext).finish();
            }
        });
        YYPerUtils.sdThree(mContext, "本地存储权限申请目的：\n读取本地文件、文件分享、文件保存", new OnPerListener() {
            @Override
            public void result(boolean allow, String description) {
                // On denial the progress dialog opened above is closed before returning.
                if (!allow) {
                    LayoutDialogUtil.getInstance().loading_hide();
                    ToastUtil.err("缺少必要权限！");
                    return;
                }
                File dir = new File(Environment.getExternalStorageDirectory() + "/AAA");
                // The result of mkdirs is ignored; if the folder already exists, the download
                // still writes into it.
                dir.mkdirs();
                // new File(name).getName() keeps only the last path part, so a name like
                // a/b/clip.mp4 is saved as clip.mp4.
                OkHttpUtils.get().url(bean.getUrl()).build().execute(new FileCallBack(dir.getAbsolutePath(), new File(bean.getName()).getName()) {
                    @Override
                    public void inProgress(float progress, long total) {
                        LogUtil.d(TAG, "progress:" + progress);
                        // Progress arrives as a fraction, for example 0.42, and is shown as
                        // percent 42.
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
                        LayoutDialogUtil.showSureDialog(mContext, true, "下载成功", "存储路径：\n" + response.getAbsolutePath(), true, true, "返回", "确定", null);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Redraws the whole list; searchName does not affect which rows are shown.
     */
    public void setData(List<VideoBean> list, String searchName) {
        mList = list;
        notifyDataSetChanged();
    }
}
