package com.ixbenex.xiaadbtool.AD;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brabevel.yyviewsdklibrary.YYSDK;
import com.ixbenex.xiaadbtool.AD.TouTiao.TTAdManagerHolder;
import com.ixbenex.xiaadbtool.Activity.SendMainActivity;
import com.ixbenex.xiaadbtool.HttpServer.SearchSDK;
import com.ixbenex.xiaadbtool.HttpServer.TestHttpServer;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.ixbenex.xiaadbtool.Util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {
    private static final String TAG = "MyApp";
    /**
     * Set in onCreate; getContext and getInstance return null before then.
     */
    private static MyApp mInstance;
    // Open activities, oldest first; exit() finishes them.
    private final List<Activity> mActivities = new ArrayList<>();
    // The screen in front: the one resumed last, until it is destroyed.
    private Activity mResumedActivity;

    public static Context getContext() {
        return mInstance;
    }

    public static MyApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        YYSDK.getInstance().init(this);
        // Both ad set-ups come before any activity starts.
        TTAdManagerHolder.init(this);
        // The splash ends (shown, failed or skipped) by opening the send screen.
        ADSDK.mOnADResultListener = new OnBasicListener() {
            @Override
            public void result(boolean isSuccess, String msg) {
                // Success or not, the send screen opens; NEW_TASK is needed to start it from the
                // application context.
                startActivity(new Intent(MyApp.this, SendMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
                // This keeps getResumedActivity from holding a destroyed screen.
                if (activity == mResumedActivity) mResumedActivity = null;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mResumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        NetUtils.register(this);
    }

    /**
     * Finishes the open activities, then ends the process.
     */
    public void exit() {
        // A copy is iterated, so removals through onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public Activity getResumedActivity() {
        return mResumedActivity;
    }

    public void initBaseData() {
        SearchSDK.getInstance().initData();
    }

    /**
     * Starts the server on the kept port (a server on another port moves to it); one already
     * serving that port keeps serving. Requests work with the screen in front when they come.
     */
    public void startHttpServer() {
        TestHttpServer server = TestHttpServer.getInstance();
        server.initServer(null);
        server.start();
        LogUtil.d(TAG, "服务启动：" + server.getPort());
    }
}
