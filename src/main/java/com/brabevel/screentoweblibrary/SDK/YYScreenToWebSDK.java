/*
 * Singleton entry point for the library. start records the given context, creates the AppData
 * instance, starts ForegroundService and opens ScreenMainActivity. getContext and getAppData
 * return null until start has run, and destory stops the service through a static call.
 */
package com.brabevel.screentoweblibrary.SDK;

import android.content.Context;
import android.content.Intent;

import com.brabevel.screentoweblibrary.Core.ForegroundService;
import com.brabevel.screentoweblibrary.data.AppData;

/**
 * SDK 管理类
 */
public class YYScreenToWebSDK {
    private static final YYScreenToWebSDK ourInstance = new YYScreenToWebSDK();
    private Context mContext;
    private AppData mAppData;

    public static YYScreenToWebSDK getInstance() {
        return ourInstance;
    }

    private YYScreenToWebSDK() {
    }

    public void start(Context context) {

        this.mContext = context;
        // 初始化数据接口
        mAppData = new AppData(context);

        // 启动前台服务
        context.startService(ForegroundService.getStartIntent(context));

        // 启动主界面
        Intent intent = new Intent(context, ScreenMainActivity.class);
        // Needed because start may receive a non-Activity context, such as the application
        // context. Launching an activity from such a context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取数据接口
     */
    public AppData getAppData() {
        return mAppData;
    }

    public Context getContext() {
        return mContext;
    }

    public void destory() {
        ForegroundService.stopService();
    }
}
