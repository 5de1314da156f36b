/*
 * The screen that shares this device's server address. Once storage permission is granted it
 * starts the app's HTTP server through MyApp. On each resume with Wi-Fi it shows the SearchSDK
 * server address as text and as a QR code, and saves the code to app storage for sharing or
 * enlarging. Network changes arrive as NetStateBean events over EventBus: they toggle the no-Wi-Fi
 * banner, and a Wi-Fi event restarts the server data. A switch mirrors whether this app's live
 * wallpaper is active; turning it on opens the system picker and turning it off clears the
 * wallpaper. One second after each resume, the clipboard text is copied into SearchSDK.mPastText.
 */
package com.ixbenex.xiaadbtool.Activity;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZxindSDK.ZxingSdk;
import com.bumptech.glide.Glide;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.Bean.NetStateBean;
import com.ixbenex.xiaadbtool.Dev.DevHistoryActivity;
import com.ixbenex.xiaadbtool.HttpServer.SearchSDK;
import com.ixbenex.xiaadbtool.LiveWallpaperService;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.DebugUtli;
import com.ixbenex.xiaadbtool.Util.NetUtils;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.SignEnum;
import com.brabevel.yyviewsdklibrary.View.MyNameDetailView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.YYSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendMainActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "SendMainActivity";
    TitleBarView          mIdTitleBar;
    ImageView             mIdZxing;
    TextView              mIdTipMsg;
    LinearLayout          mIdTipLayout;
    LinearLayout          mIdTipLayout1;
    TextView              mIdOpenWifi;
    LinearLayout          mIdNoWifiLayout;
    // 下面ui
    MyNameDetailView      mIdSave;
    ImageView             mIdZxingCode;
    TextView              mIdIp;
    ImageView             mIdCopy;
    TextView              mBtShare;
    /**
     * Built again on every resume that has Wi-Fi and storage permission. mConnectCodePath is the
     * file it was saved to, and share and the enlarged view both read it; until then it stays
     * null.
     */
    private Bitmap        mQrCodeBitmap;
    private String mConnectCodePath;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there.
     * Used for the delayed clipboard read.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_main);
        initView();
        // The guard avoids registering twice, which EventBus rejects with an exception. onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this))  EventBus.getDefault().register(this);

        // Outside debug builds, the app exits unless YYSDK reports the expected signature.
        if (!DebugUtli.isDebugVersion(MyApp.getContext()) && !YYSDK.getInstance().isRightSign(SignEnum.alijia2021)){MyApp.getInstance().exit();}

        // Server start-up waits for the storage permission result. If the user refuses, this
        // screen closes.
        YYPerUtils.sdThree(this, "本地存储权限申请目的：\n" +
                "读取本地文件、文件分享、文件保存", new OnPerListener() {
            @Override
            public void result(boolean per, String type) {
                if (per) {
                    initWifiData();
                } else {
                    finish();
                }
            }
        });

        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onMenuClick(View view) {
                startActivity(new Intent(SendMainActivity.this, SettingActivity.class));
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
        // Turning the switch on asks for storage permission and then opens the wallpaper picker,
        // and a refusal sets the switch back off. Turning it off clears the wallpaper. onResume
        // later resets the switch from the real wallpaper state.
        mIdSave.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {

            }

            @Override
            public void onChecked(boolean isChecked) {
                if (isChecked) {
                    YYPerUtils.sdThree(SendMainActivity.this, "本地存储权限申请目的：\n" +
                            "读取本地文件、文件分享、文件保存", new OnPerListener() {
                        @Override
                        public void result(boolean per, String type) {
                            if (per) {
                                openSafe();
                            } else {
                                mIdSave.setChecked(false);
                            }
                        }
                    });
                } else {
                    stopSafe();
                }
            }
        });
    }
    private void initWifiData() {
        // Base data is initialised before the server starts. This runs both after the permission
        // grant and on every Wi-Fi event.
        MyApp.getInstance().initBaseData();
        MyApp.getInstance().startHttpServer();
    }
    /**
     * Delivered on the main thread because the handler changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetStateBean netStateBean) {
        switch (netStateBean.getNetType()) {
            case WIFI:
                mIdNoWifiLayout.setVisibility(View.GONE);
                initWifiData();
                break;
            // Mobile data and no network both show the banner and leave the server as it is.
            case Data:
            case NONE:
                mIdNoWifiLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the guarded register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //延迟读取剪切板文本
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchSDK.mPastText = getCopyText();
            }
        }, 1000);
        // Each tip shows only while its YYPerUtils check is false, and tapping it opens the
        // matching settings in onClick.
        mIdTipLayout.setVisibility(YYPerUtils.hasOp()?View.GONE:View.VISIBLE);
        mIdTipLayout1.setVisibility(YYPerUtils.hasBgOp()?View.GONE:View.VISIBLE);
        mIdSave.setChecked(isLiveWallpaperRunning(MyApp.getContext(), MyApp.getContext().getPackageName()));
        if (NetUtils.isWifiConnected(this)) {
            mIdNoWifiLayout.setVisibility(View.GONE);
            // The address text, the QR code and the saved file are updated only with storage
            // permission. The code is drawn at size 350 with the app icon in it.
            if (YYPerUtils.hasSD()) {
                mIdIp.setText(SearchSDK.getInstance().getServerAddress());
                mQrCodeBitmap = ZxingSdk.createQRCode(SearchSDK.getInstance().getServerAddress(),350, BitmapFactory.decodeResource(getResources(), R.drawable.icon));
                // The same file name, connectCode, is overwritten on each resume, so the path
                // stays stable.
                mConnectCodePath = saveBitmpToAPPFile(mQrCodeBitmap, "connectCode");
                Glide.with(this).load(mQrCodeBitmap).into(mIdZxingCode);
            }
        } else {
            mIdNoWifiLayout.setVisibility(View.VISIBLE);
        }
    }
    private void openSafe() {
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // Points the system live-wallpaper picker at this app's LiveWallpaperService. A
            // failure to start it is only printed.
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LiveWallpaperService.class));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void stopSafe() {
        try {
            // Clearing removes the current wallpaper. onResume then reports the switch as off,
            // because isLiveWallpaperRunning no longer matches.
            WallpaperManager.getInstance(MyApp.getContext()).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //检测壁纸是否正在运行
    public boolean isLiveWallpaperRunning(Context context, String packageName) {
        try {
            WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
            // True only when a live wallpaper is set and its package equals the given name. A
            // static wallpaper has no WallpaperInfo and gives false.
            return wallpaperInfo != null && wallpaperInfo.getPackageName().equals(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private String getCopyText() {
        try {
            ClipboardManager cmb = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            ClipData cd = cmb.getPrimaryClip();
            ClipData.Item item = cd.getItemAt(0);
            return item.getText().toString().replace(" ", "").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // View
    ///////////////////////////////////////////////////////////////////////////

    private void openWifi() {
        // The result of setWifiEnabled is ignored. The banner changes only through a NetStateBean
        // event or the next onResume.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
    }

    private void share(String FilePath) {
        // The path is empty when no QR code has been saved yet or when saving failed.
        if (TextUtils.isEmpty(FilePath)) {
            ToastUtil.err("分享失败！");
            return;
        }
        Uri urifromFile = Uri.fromFile(new File(FilePath));
        // From Android N, file URIs cannot be handed to other apps, so a content URI is built from
        // the FileProvider with the package name plus ".fileprovider" as the authority.
        Uri shareUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(FilePath)) : urifromFile;


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setType("image/*");
        // Both intents need NEW_TASK because the chooser is started from the application context,
        // not from this activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooserIntent = Intent.createChooser(shareIntent, "分享到");
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(chooserIntent);
    }

    public void setCopyText(Context context, String str) {
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            // Replaces the primary clip with plain text and shows a success toast. Any exception
            // is only printed.
            cmb.setPrimaryClip(ClipData.newPlainText("Label", str));
            ToastUtil.success("已复制到剪切板！");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //压缩图片并保存到应用目录
    public static String saveBitmpToAPPFile(Bitmap bitmap, String fileName) {
        File file;
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);//质量压缩，质量为50，把压缩后的数据存放到baos中
            InputStream input = new ByteArrayInputStream(baos.toByteArray());
            file = new File(MyApp.getContext().getFilesDir(), fileName + ".png");
            // The parent directory and the file are created on first use. An existing file is
            // overwritten when the FileOutputStream opens it.
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Copies through a 10-byte buffer into a second byte stream and then writes it in one
            // call. For example, 25 bytes are read as 10, 10 and 5.
            byte[] buffer = new byte[10];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n;
            while ((n = input.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            fos.write(bos.toByteArray());
            bos.close();
            input.close();
            fos.flush();
            fos.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    private void initView() {
        mIdTitleBar       = findViewById(R.id.id_title_bar);
        mIdZxing          = findViewById(R.id.id_zxing);
        mIdTipMsg         = findViewById(R.id.id_tip_msg);
        mIdTipLayout      = findViewById(R.id.id_tip_layout);
        mIdTipLayout1     = findViewById(R.id.id_tip_layout1);
        mIdOpenWifi       = findViewById(R.id.id_open_wifi);
        mIdNoWifiLayout   = findViewById(R.id.id_no_wifi_layout);


        mIdSave           = findViewById(R.id.id_save);
        mIdZxingCode      = findViewById(R.id.id_zxing_code);
        mIdIp             = findViewById(R.id.id_ip);
        mIdCopy           = findViewById(R.id.id_copy);
        mBtShare          = findViewById(R.id.bt_share);


        // Every view registered here is dispatched by id in onClick. Inside the no-Wi-Fi banner,
        // only mIdOpenWifi reacts to taps.
        mIdZxing.setOnClickListener(this);
        mIdTipLayout.setOnClickListener(this);
        mIdTipLayout1.setOnClickListener(this);
        mIdOpenWifi.setOnClickListener(this);
        mIdZxingCode.setOnClickListener(this);
        mIdCopy.setOnClickListener(this);
        mBtShare.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Ids not listed below are ignored.
        switch (view.getId()){
            case R.id.id_zxing:
                startActivity(new Intent(this, DevHistoryActivity.class));
                break;
            case R.id.id_tip_layout:
                YYPerUtils.openOp();
                break;
            case R.id.id_tip_layout1:
                YYPerUtils.gotoSettingByPackName(this, getPackageName());
                break;
            case R.id.id_open_wifi:
                openWifi();
                break;
            case R.id.id_copy:
                setCopyText(this, SearchSDK.getInstance().getServerAddress());
                break;
            case R.id.bt_share:
                share(mConnectCodePath);
                break;
            case R.id.id_zxing_code:
                // Enlarges the code from the saved file path, which is null until the first save.
                YYSDK.getInstance().showBigImg(this, (ImageView)view, mConnectCodePath, true);
                break;
        }
    }
}
