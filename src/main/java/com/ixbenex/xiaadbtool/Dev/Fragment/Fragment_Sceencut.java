/*
 * Shows a device screen capture from DevSDK and lets the user take a new one, save it to the
 * system gallery, or share it. onCreateView wires the buttons and requests a capture straight
 * away. The success callback stores the image URL in mImgUrl and loads it with Glide. Save and
 * share both go through downImg, which downloads that URL with OkHttpUtils into the app's files
 * directory and then passes the file path to noticSystem or share. A full-screen loading dialog is
 * shown before each request and hidden in that request's callbacks.
 */
package com.ixbenex.xiaadbtool.Dev.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.Bean.ScreenCutBean;
import com.ixbenex.xiaadbtool.Dev.DevSDK;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.ixbenex.xiaadbtool.Util.TimeUtils;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class Fragment_Sceencut extends Fragment implements View.OnClickListener {
    /**
     * Log tag used by getData when it logs the capture URL.
     */
    private static final String TAG = "TransferFragment";
    TextView mIdTip;
    TextView mIdRefresh;
    LinearLayout mIdEmpty;
    ImageView mIdScreenView;
    TextView mBtCut;
    TextView mBtSave;
    TextView mBtShare;
    LinearLayout mIdMainScreen;
    /**
     * URL of the latest successful capture; it stays null until one arrives, and a later failed
     * capture leaves the previous value in place.
     */
    private String mImgUrl;
    private  View mView;
    /**
     * Context handed to LoadingDialog and Glide; only the one-argument constructor sets it.
     */
    private Context mContext;

    public Fragment_Sceencut() {

    }

    public  Fragment_Sceencut(Context context) {
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in mView and reused if onCreateView runs again, but the
        // lookups and listeners below are redone and getData fires on every call.
        if (mView == null) {
           mView = inflater.inflate(R.layout.fragment_screencut,container,false);
        }
        mIdTip = mView.findViewById(R.id.id_tip);
        mIdRefresh = mView.findViewById(R.id.id_refresh);
        mIdEmpty = mView.findViewById(R.id.id_empty);
        mIdScreenView = mView.findViewById(R.id.id_screen_view);
        mBtCut = mView.findViewById(R.id.bt_cut);
        mBtSave = mView.findViewById(R.id.bt_save);
        mBtShare = mView.findViewById(R.id.bt_share);
        mIdMainScreen = mView.findViewById(R.id.id_main_screen);

        mIdRefresh.setOnClickListener(this);
        mBtCut.setOnClickListener(this);
        mBtSave.setOnClickListener(this);
        mBtShare.setOnClickListener(this);

        getData();
        return mView;
    }

    // 获取数据
    private void getData( ) {
        LoadingDialog.show(mContext, LoadingDialog.DialogType.FULL, true);
        DevSDK.getInstance().getScreenCut(new DevSDK.OnScreenCutListListener() {
            @Override
            public void result(boolean success, String error, ScreenCutBean bean) {
                // The loading dialog is hidden first; callbacks that arrive after the fragment
                // is hidden or detached are then dropped.
                LoadingDialog.hidden();
                if (Fragment_Sceencut.this.isVisible()) {
                    if (success) {
                        mIdEmpty.setVisibility(View.GONE);
                        // mImgUrl is only set on success; save and share download from it, and
                        // refuse before the first successful capture.
                        mImgUrl = bean.getUrl();
                        LogUtil.d(TAG, "屏幕截图：" + mImgUrl);
                        Glide.with(mContext).load(mImgUrl).into(mIdScreenView);
                    } else {
                        mIdEmpty.setVisibility(View.VISIBLE);
                        mIdTip.setText(error);
                    }
                }
            }
        });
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
        // Refresh and cut share one path that requests a fresh capture; save passes false and
        // share passes true to downImg.
        switch (view.getId()) {
            case R.id.id_refresh:
            case R.id.bt_cut:
                getData();
                break;
            case R.id.bt_save:
                downImg(false);
                break;
            case R.id.bt_share:
                downImg(true);
                break;
        }
    }

    // 下载图片
    private void downImg(final boolean isShare) {
        // ****************本地存储图片************************
        final File saveFile = MyApp.getContext().getFilesDir();
        if (TextUtils.isEmpty(mImgUrl)) {
            ToastUtil.err("下载失败！");
            return;
        }
        LoadingDialog.show(mContext, LoadingDialog.DialogType.FULL, true);
        // The download goes to the internal files directory, under a name built from
        // TimeUtils.createID() plus a .png suffix.
        OkHttpUtils.get().url(mImgUrl).build().execute(new FileCallBack(saveFile.getAbsolutePath(), TimeUtils.createID() + ".png") {
            @Override
            public void onError(Call call, Exception e) {
                LoadingDialog.hidden();
                ToastUtil.err("下载失败！");

            }

            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onResponse(File response) {
                LoadingDialog.hidden();
                // A null file is ignored silently: the dialog is already hidden and no toast
                // appears.
                if (response != null) {
                    if (isShare) {
                        share(response.getAbsolutePath());
                    }else  {
                        noticSystem(response.getAbsolutePath());
                    }

                }
            }
        });
    }

    // 分享
    private void share(String path) {
        // From downImg the path is always an absolute file path; the empty check guards other
        // callers.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.err("分享失败！");
            return;
        }
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) uri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(path));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(shareIntent, "分享到");
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the application
        // context rather than on an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(chooser);
    }

    // 保存相册
    public static void noticSystem(String path) {
        try {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            try {
                // 把文件插入到系统图库
                MediaStore.Images.Media.insertImage(MyApp.getContext().getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.err("保存失败！");
                return;
            }
            // 这里Android 7.0+ 以上需要通过 FileProvider 封装过的路径，直接通过 Uri.fromFile(file) 拿不到
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) uri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(path));
            // 通知图库更新
            MyApp.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // Reached only when the gallery insert above did not fail.
            ToastUtil.success("已保存到系统相册！");
        } catch (Exception e) {
            // Failures outside the gallery insert are only printed, and no toast is shown.
            e.printStackTrace();
        }
    }

}
