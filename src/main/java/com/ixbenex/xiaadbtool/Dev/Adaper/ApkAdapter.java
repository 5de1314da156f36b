/*
 * Shows a list of ApkBean entries as RecyclerView rows. From each row the user can view the icon
 * full size, read package details, or download the package and pass it to the system installer.
 * Each bind wires the row's install button and popup menu to downApk. downApk shows a progress
 * dialog, asks for storage permission, then saves the file into a folder under external storage
 * while updating the dialog. When the download finishes, a confirm dialog offers installApk, which
 * picks a file or content URI and intent flags by API level.
 */
package com.ixbenex.xiaadbtool.Dev.Adaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.Bean.SQL.ApkBean;
import com.ixbenex.xiaadbtool.Dev.DevDetailActivity;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.LayoutDialogUtil;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.interfaces.OnSelectListener;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.YYSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ApkAdapter extends RecyclerView.Adapter {
    private static final String TAG = "ApkAdapter";
    private Context mContext;
    String mSearchName;
    /**
     * Held by reference, not copied, so changes the caller makes to the same list appear on the
     * next refresh.
     */
    private List<ApkBean> mList;

    public ApkAdapter(Context mContext, List<ApkBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        // A null list is swapped for an empty one so that counting and binding work before setData
        // is called.
        if (mList == null) {
            this.mList = new ArrayList<>();
        }
    }

    /**
     * Every row uses the same layout, so a single view type of 0 is enough.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(View.inflate(mContext, R.layout.item_base_apk, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        ApkBean apkBean = mList.get(position);
        Glide.with(mContext).load(apkBean.getIconUrl()).into(viewHolder.icon);
        // The title carries the row index, so position 3 of an app named Foo shows as "3:Foo".
        viewHolder.name.setText(position + ":" + apkBean.getAppName());
        viewHolder.packname.setText(apkBean.getPackageName());
        viewHolder.version.setText(apkBean.getVersionName());
        viewHolder.size.setText(apkBean.getApkSize());
        viewHolder.install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downApk(apkBean);
            }
        });
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YYSDK.getInstance().showBigImg(mContext,viewHolder.icon,apkBean.getIconUrl(),true);
            }
        });
        viewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] strings = {"下载安装包","应用详情"};
                YYSDK.getInstance().showPopup(mContext, strings, null, v, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        // Popup indices map to actions by order: 0 starts the download and 1 opens
                        // the details dialog; any other index does nothing.
                        switch (position) {
                            case 0:
                                downApk(apkBean);
                                break;
                            case 1:
                                info(apkBean);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a five-line summary of package name, size, version code, version name and time; the
     * result callback is empty, so neither button triggers any action.
     */
    private void info(ApkBean apkBean) {
        String msg = "包名：" + apkBean.getPackageName() + "\n" +
                "大小：" + apkBean.getApkSize() + "\n" +
                "版本号：" + apkBean.getVersionCode() + "\n" +
                "版本名：" + apkBean.getVersionName() + "\n" +
                "安装时间：" + apkBean.getTime();
        LayoutDialogUtil.showSureDialog(mContext, true, apkBean.getAppName(), msg, false, false, "返回", "确定", new LayoutDialogUtil.OnResultClickListener() {
            @Override
            public void result(boolean isok) {

            }
        });
    }

    /**
     * Caches the row's child views once per inflated layout so binding does not search the view
     * tree each time.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon, more;
        TextView name, packname, version, size, install;

        public MyViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.id_icon);
            more = v.findViewById(R.id.id_more);
            name = v.findViewById(R.id.id_name);
            packname = v.findViewById(R.id.id_packname);
            version = v.findViewById(R.id.id_version);
            size = v.findViewById(R.id.id_size);
            install = v.findViewById(R.id.id_install);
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
    public void setData(List<ApkBean> apkBeans, String searchName) {
        this.mList = apkBeans;
        this.mSearchName = searchName;
        notifyDataSetChanged();
    }

    /**
     * The loading dialog appears before the permission request, so each exit path (denial, error,
     * success) has to hide it again.
     */
    private void downApk(final ApkBean apkBean) {
        // Cancelling the dialog casts the context to DevDetailActivity and finishes it, so this
        // adapter must be created with that activity as its context.
        LayoutDialogUtil.getInstance().loading_show(mContext, "正在下载:" + apkBean.getAppName() + ".apk", new LayoutDialogUtil.OnCancelListener() {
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
                    // The saved name is the app name plus .apk reduced by localFileName to its
                    // last path segment, so an app name "x/My App" is saved as "My App.apk".
                    OkHttpUtils.get().url(apkBean.getDownUrl()).build().execute(new FileCallBack(temp.getAbsolutePath(), localFileName(apkBean.getAppName() + ".apk")) {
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
                            // A null file skips the install offer; the loading dialog has already
                            // been hidden just above.
                            if (response != null) {
                                LayoutDialogUtil.showSureDialog(mContext, true, "下载成功", "存储路径：\n" + response.getAbsolutePath(), true, true, "返回", "点击安装", new LayoutDialogUtil.OnResultClickListener() {
                                    @Override
                                    public void result(boolean isok) {
                                        if (isok) {
                                            // Only the confirming button starts installation,
                                            // using the saved file's absolute path.
                                            installApk(mContext, response.getAbsolutePath());
                                        }
                                    }
                                });
                            }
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

    //安装应用
    private void installApk(Context context, String path) {
        // An empty path or a missing file ends with an error toast and no intent is sent.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.err("文件为空！");
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            ToastUtil.err("文件不存在！");
            return;
        }
        //适配不同安卓版本
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(path));
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the installer start from any context, not only an activity; the later
        // flags are added on top with addFlags rather than replacing it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O the user must allow this app to install unknown sources; without
            // that, the user is sent to the settings page for this package and no install is
            // attempted, so the action must be repeated.
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Starting only when some activity resolves the intent avoids
                // ActivityNotFoundException.
                if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    context.startActivity(intent);
                }
            } else {
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            }
        } else {
            // Only Android N reaches this branch with a content URI, which needs the read grant; M
            // and older get the plain file URI, which needs none.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                context.startActivity(intent);
            }
        }
    }


}
