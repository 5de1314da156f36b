/*
 * Shows a list of MusicBean records in rows of item_base_music with a fixed music icon, an
 * index-prefixed name, the path and the size. Each bind attaches three handlers: the icon hands
 * the track URL to the full-size viewer, the more button opens info's details dialog with
 * duration, and the download button runs downMusic. downMusic opens a progress dialog, requests
 * storage permission, then saves the URL into an AAA folder on external storage and reports the
 * stored path in a dialog. setData replaces the list and redraws all rows.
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
import com.ixbenex.xiaadbtool.Bean.SQL.MusicBean;
import com.ixbenex.xiaadbtool.Dev.DevDetailActivity;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.LayoutDialogUtil;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.YYSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MusicAdapter extends RecyclerView.Adapter {

    private static final String TAG = "ApkAdapter";
    private Context mContext;
    private List<MusicBean> mList;
    String mSearchName;

    /**
     * A null list becomes an empty one so the adapter never starts without a list.
     */
    public MusicAdapter(Context context, List<MusicBean> list) {
        this.mContext = context;
        this.mList = list;
        if(mList == null){
            mList = new ArrayList<MusicBean>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The null parent gives the row RecyclerView's default layout params.
        return new MyViewHolder(View.inflate(mContext, R.layout.item_base_music,null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        // Handlers are reattached on each bind, so a recycled row acts on its current bean.
        final MusicBean bean = mList.get(position);
        //设置图标
        Glide.with(mContext).load(R.drawable.f_music).into(viewHolder.icon);
        // Position 0 with name song.mp3 shows "0:song.mp3".
        viewHolder.name.setText(position+":"+bean.getName());
        viewHolder.detail.setText(bean.getPath());
        viewHolder.size.setText(bean.getSize());
        //大图
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets the track URL, with the icon view as its source.
                YYSDK.getInstance().showBigImg(mContext,viewHolder.icon,bean.getUrl(),true);
            }
        });
        //详情
        viewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info(bean);
            }
        });
        //下载
        viewHolder.down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downMusic(bean);
            }
        });

    }

    /**
     * The progress dialog opens first and is closed by success, error or permission refusal.
     */
    private void downMusic(final MusicBean bean) {
        //进度条
        LayoutDialogUtil.getInstance().loading_show(mContext, "正在下载:" + bean.getName(), new LayoutDialogUtil.OnCancelListener() {
            // Cancelling finishes the host, which requires mContext to be a DevDetailActivity or
            // the cast fails.
            @Override
            public void oncancel() {
                ((DevDetailActivity)mContext).finish();
            }
        });

        // On refusal a toast appears and the loading dialog is hidden.
        YYPerUtils.sdThree(mContext, "本地存储权限申请目的：\n" +
                "读取本地文件、文件分享、文件保存", new OnPerListener() {
            @Override
            public void result(boolean result, String permissionLack) {
                if(result){
                    // Music downloads land in the same AAA folder used for images, created with
                    // parents on first use.
                    File file = new File(Environment.getExternalStorageDirectory()+"/AAA");
                    if(!file.exists()){
                        file.mkdirs();
                    }

                    // The file is saved under the bean's name, so identical names target the same
                    // file.
                    OkHttpUtils.get()
                            .url(bean.getUrl())
                            .build()
                            .execute(new FileCallBack(file.getAbsolutePath(),
                                    bean.getName()){

                                @Override
                                public void inProgress(float progress, long total) {
                                    LogUtil.d("ApkAdapter","progress:"+progress);
                                    // A fraction of 0.75 becomes 75 after scaling and truncation.
                                    LayoutDialogUtil.getInstance().loading_progress((int) (progress*100));
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    ToastUtil.err("下载失败："+e.getMessage());
                                    // After a failure the dialog is hidden and no path dialog
                                    // appears.
                                    LayoutDialogUtil.getInstance().loading_hide();
                                }

                                @Override
                                public void onResponse(File response) {
                                    //存储成功
                                    LayoutDialogUtil.getInstance().loading_hide();
                                    // The saved file is not passed to the gallery scanner; the
                                    // user only sees its absolute path, and the dialog's callback
                                    // ignores the choice.
                                    LayoutDialogUtil.showSureDialog(mContext, true, "下载成功", "存储路径：\n"+response.getAbsolutePath(), true, true, "返回", "确定", new LayoutDialogUtil.OnResultClickListener() {
                                        @Override
                                        public void result(boolean isSelect) {

                                        }
                                    });
                                }
                            });

                }else{
                    LayoutDialogUtil.getInstance().loading_hide();
                    ToastUtil.err("缺少必要权限！");
                }
            }
        });

    }

    private void info(MusicBean bean) {
        // The details list name, size, path and the bean's duration string.
        String text = "名称："+bean.getName()+"\n"
                +"大小："+bean.getSize()+"\n"
                +"路径："+bean.getPath()+"\n"
                +"时长："+bean.getDurationStr()+"\n";
        LayoutDialogUtil.showSureDialog(mContext, true, "音乐详情", text, false, false, "返回", "确定", new LayoutDialogUtil.OnResultClickListener() {
            @Override
            public void result(boolean isSelect) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // The null check covers a null list passed to setData.
        return mList==null?0:mList.size();
    }

    public void setData(List<MusicBean> list, String searchName) {
        // Stores the caller's list as is, without copying.
        this.mList = list;
        this.mSearchName = searchName;
        notifyDataSetChanged();
    }

    /**
     * 列表项 ViewHolder
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView more;
        ImageView down;
        TextView name;
        TextView detail;
        TextView size;
        public MyViewHolder(View itemView) {
            // Child views are found once and reused on every bind.
            super(itemView);

            icon = itemView.findViewById(R.id.id_icon);
            more = itemView.findViewById(R.id.id_more);
            down = itemView.findViewById(R.id.id_down);
            name = itemView.findViewById(R.id.id_name);
            detail = itemView.findViewById(R.id.id_detail);
            size = itemView.findViewById(R.id.id_size);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps the single default view type for all rows.
        return super.getItemViewType(position);
    }
}
