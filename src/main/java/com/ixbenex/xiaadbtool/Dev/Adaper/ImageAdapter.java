/*
 * Binds a list of ImageBean records to rows of item_base_image, each showing a Glide-loaded
 * preview, an index-prefixed name, the path and the size. onBindViewHolder wires three controls
 * per row: the preview opens a full-size viewer, the more button opens a details dialog through
 * info, and the download button runs downPng. downPng shows a progress dialog, asks for storage
 * permission, then streams the URL into an AAA folder on external storage and passes the saved
 * file to noticSystem so the system gallery picks it up. setData swaps the whole list and redraws
 * every row.
 */
package com.ixbenex.xiaadbtool.Dev.Adaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.Bean.SQL.ImageBean;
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

public class ImageAdapter extends RecyclerView.Adapter {

    private static final String TAG = "ApkAdapter";
    private Context mContext;
    private List<ImageBean> mList;
    String mSearchName;

    /**
     * A null list is replaced by an empty one, so counting and binding start from a usable list.
     */
    public ImageAdapter(Context context, List<ImageBean> list) {
        this.mContext = context;
        this.mList = list;
        if(mList == null){
            mList = new ArrayList<ImageBean>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row gets RecyclerView's default layout params
        // rather than ones derived from the parent.
        return new MyViewHolder(View.inflate(mContext, R.layout.item_base_image,null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        // Listeners are set again on every bind, so a recycled holder always acts on the bean it
        // currently shows.
        final ImageBean bean = mList.get(position);
        //设置图标
        Glide.with(mContext).load(bean.getUrl()).into(viewHolder.icon);
        // The label joins adapter position and name, e.g. position 3 with name a.png gives
        // "3:a.png".
        viewHolder.name.setText(position+":"+bean.getName());
        viewHolder.detail.setText(bean.getPath());
        viewHolder.size.setText(bean.getSize());
        //大图
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                downPng(bean);
            }
        });

    }

    /**
     * The loading dialog opens before the permission request, so the prompt and the download both
     * run under it; success, error and refusal each hide it.
     */
    private void downPng(final ImageBean bean) {
        //进度条
        LayoutDialogUtil.getInstance().loading_show(mContext, "正在下载:" + bean.getName(), new LayoutDialogUtil.OnCancelListener() {
            // Cancelling the dialog finishes the hosting activity, so mContext must be a
            // DevDetailActivity or the cast throws ClassCastException.
            @Override
            public void oncancel() {
                ((DevDetailActivity)mContext).finish();
            }
        });

        // Only a granted result starts the download; a refusal shows a toast and closes the
        // progress dialog.
        YYPerUtils.sdThree(mContext, "本地存储权限申请目的：\n" +
                "读取本地文件、文件分享、文件保存", new OnPerListener() {
            @Override
            public void result(boolean result, String permissionLack) {
                if(result){
                    //下载图片
                    File file = new File(Environment.getExternalStorageDirectory()+"/AAA");
                    // The AAA folder and any missing parents are created on the first download;
                    // later downloads reuse it.
                    if(!file.exists()){
                        file.mkdirs();
                    }

                    // FileCallBack writes the body into the AAA folder under the bean's name, so
                    // two items with the same name target the same file.
                    OkHttpUtils.get()
                            .url(bean.getUrl())
                            .build()
                            .execute(new FileCallBack(file.getAbsolutePath(),
                                    bean.getName()){

                                @Override
                                public void inProgress(float progress, long total) {
                                    LogUtil.d("ApkAdapter","progress:"+progress);
                                    // progress is a fraction from 0 to 1; scaling and truncating
                                    // turns 0.427 into 42 for the dialog.
                                    LayoutDialogUtil.getInstance().loading_progress((int) (progress*100));
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    // The error path shows the message and closes the dialog,
                                    // leaving no gallery notification.
                                    ToastUtil.err("下载失败："+e.getMessage());
                                    LayoutDialogUtil.getInstance().loading_hide();
                                }

                                @Override
                                public void onResponse(File response) {
                                    //存储成功
                                    LayoutDialogUtil.getInstance().loading_hide();
                                    // The file already sits at response's path here; noticSystem
                                    // then registers it with the gallery.
                                    ToastUtil.success("已保存到系统相册！");
                                    noticSystem(response.getAbsolutePath());
                                }
                            });

                }else{
                    LayoutDialogUtil.getInstance().loading_hide();
                    ToastUtil.err("缺少必要权限！");
                }
            }
        });

    }

    /**
     * 通知系统相册刷新
     * @param path
     */
    public static void noticSystem(String path) {
        // The outer catch keeps any failure, including one from FileProvider, down to a printed
        // stack trace so the download callback never sees it.
        try{

            //图片
            File file = new File(path);
            try {
                // Inserting through the ContentResolver adds a gallery entry titled with the file
                // name; if it fails the scan broadcast below still runs.
                MediaStore.Images.Media.insertImage(MyApp.getContext().getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //相册
            Uri uriForFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() +
                            ".fileprovider", new File(path)) :
                    Uri.fromFile(new File(path));
            MyApp.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriForFile));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void info(ImageBean bean) {
        // Four labelled lines are built: name, size, path and time, each ending with a newline.
        String text = "名称："+bean.getName()+"\n"
                +"大小："+bean.getSize()+"\n"
                +"路径："+bean.getPath()+"\n"
                +"时间："+bean.getTime()+"\n";
        // The result callback ignores which button was chosen.
        LayoutDialogUtil.showSureDialog(mContext, true, "图片详情", text, false, false, "返回", "确定", new LayoutDialogUtil.OnResultClickListener() {
            @Override
            public void result(boolean isSelect) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // The null check matters because setData can store a null list, which then counts as zero
        // rows.
        return mList==null?0:mList.size();
    }

    /**
     * The list reference is stored without copying, so the caller's later edits appear on the next
     * notify.
     */
    public void setData(List<ImageBean> list, String searchName) {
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
        /**
         * Each child view is looked up once per holder, and every later bind reuses these
         * references.
         */
        public MyViewHolder(View itemView) {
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
        // Returns the base type, so every row shares the single layout inflated in
        // onCreateViewHolder.
        return super.getItemViewType(position);
    }
}
