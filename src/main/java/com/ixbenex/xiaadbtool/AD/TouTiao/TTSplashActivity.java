/*
 * Shows a full-screen splash ad through the ad SDK's TTAdNative loader, then closes itself and
 * reports back through ADSDK.mOnADResultListener. onCreate creates the loader and calls
 * loadSplashAd. In the load callback, a successful load shows the ad view in mSplashContainer, and
 * a successful render attaches the show and close listener, the optional download listener and the
 * click-eye listener kept by SplashClickEyeManager. A load or render failure, an ad close, or a
 * resume after the activity was stopped all lead into goToMainActivity. That method is debounced,
 * so a burst of triggers reports and finishes only once. mForceGoMain is the state shared between
 * onStop and onResume that makes a return to this screen leave at once.
 */
package com.ixbenex.xiaadbtool.AD.TouTiao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.ixbenex.xiaadbtool.AD.ADSDK;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.R;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class TTSplashActivity extends Activity {
    private static final String TAG = "SplashActivity00";
    /**
     * The container the splash view is shown in, which is also handed to the click-eye listener.
     * It is looked up in onCreate before loading starts, because the load callback uses it.
     */
    private             FrameLayout    mSplashContainer;
    private             FrameLayout    mSplashSplashContainer;
    // 是不是强制加载下一个页面
    private             boolean        mForceGoMain;
    /**
     * Load timeout in milliseconds, passed as the last argument of mTTAdNative.loadSplashAd.
     */
    private static final int           AD_TIME_OUT = 3000;
    /**
     * Created from TTAdManagerHolder in onCreate, and it must exist before loadSplashAd runs.
     */
    private TTAdNative mTTAdNative;
    // 穿山甲广告
    private CSJSplashAd mSplashAd;
    // 穿山甲广告 眼睛标示
    private SplashClickEyeManager mSplashClickEyeManager;
    // 穿山甲广告 眼睛标示 接口对象
    private CSJSplashAd.SplashClickEyeListener mSplashClickEyeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_splash_tt);

        //初始化控件
        mSplashContainer   = findViewById(R.id.splash_container);

        // Runs after setContentView and the container lookup, since loadSplashAd needs both the
        // loader and mSplashContainer.
        mTTAdNative        = TTAdManagerHolder.get().createAdNative(this);
        loadSplashAd();
    }

    @Override
    protected void onResume() {
        //判断是否该跳转到主页面
        if (mForceGoMain) {
            // Once onStop has set the flag, any later resume exits at once instead of staying on
            // the splash screen.
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read by the next onResume, so leaving the foreground at any point counts as permission
        // to move on.
        mForceGoMain = true;
    }

    /**
     * 按返回键和Home键时候不做处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home return false without calling super.onKeyDown, so the activity's default
        // handling of these keys does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return false;//不做任何处理
        }
        return super.onKeyDown(keyCode, event);
    }
    private void loadSplashAd() {
        // Each load starts with click-eye support off. onSplashClickEyeReadyToShow switches it on
        // only when the SDK says the small view can be shown.
        SplashClickEyeManager.getInstance().setSupportSplashClickEye(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // The express size is given in dp and the image size in pixels. The width comes from
        // UIUtils in dp, and the pixel height is passed through UIUtils.px2dip so that both
        // express values use the dp unit that the template expects.
        float expressViewWidth = UIUtils.getScreenWidthDp(this);
        int screenWidthPx = UIUtils.getScreenWidthInPx(this);
        int screenHeightPx = UIUtils.getScreenHeight(this);
        float expressViewHeight = UIUtils.px2dip(this, screenHeightPx);

        // The code id comes from ADSDK for the application context. The express size applies to
        // template ads and the pixel size to image ads.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ADSDK.getT_SPLASH_ID(MyApp.getContext()))
                //模版广告需要设置期望个性化模板广告的大小,单位dp
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(screenWidthPx, screenHeightPx)
                .build();
        //创建监听
        CSJSplashAd.SplashAdListener listener = new SplashAdListener(this);
        // Callbacks come as load, then render. Load success shows the view, render success wires
        // the listeners, and either failure leaves through goToMainActivity.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                Log.e(TAG, "CSJActivity-onSplashLoadSuccess");
                // A null ad shows nothing and triggers no exit here.
                if (ad == null) {
                    return;
                }
                // Kept so that onSplashRenderSuccess attaches its listeners to the same ad that
                // was shown, which means onSplashLoadSuccess has to run first.
                mSplashAd = ad;
                //将开屏view添加到展示容器
                mSplashAd.showSplashView(mSplashContainer);
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Log.e(TAG, "CSJActivity-onSplashLoadFail, errorCode: " + error.getCode() + ", errorMsg: " + error.getMsg());
                showToast(error.getMsg());
                goToMainActivity();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                Log.e(TAG, "CSJActivity-onSplashRenderSuccess");
                //当广告交互类型为下载时，设置广告的下载监听
                mSplashAd.setSplashAdListener(listener);
                // The download listener is attached only for download-type interactions. Other ads
                // get only the show and close listener.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    mSplashAd.setDownloadListener(new SplashDownloadListener());
                }
                //添加眼睛标示
                initSplashClickEyeData(mSplashAd,ad.getSplashView());
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                // A render failure exits the same way as a load failure, so a broken ad never
                // holds the screen.
                Log.e(TAG, "CSJActivity-onSplashRenderFail, errorCode: " + error.getCode() + ", errorMsg: " + error.getMsg());
                showToast(error.getMsg());
                goToMainActivity();
            }
        }, AD_TIME_OUT);
    }

    /**
     * 开屏广告展示监听类
     */
    public class SplashAdListener implements CSJSplashAd.SplashAdListener {
        /**
         * Each logging call passes mContextRef.get(), and showToast(Context, String) logs nothing
         * once this reference has been cleared.
         */
        public WeakReference<Activity> mContextRef;

        public SplashAdListener(Activity activity) {
            mContextRef = new WeakReference<>(activity);
        }

        @Override
        public void onSplashAdShow(CSJSplashAd ad) {
            Log.d(TAG, "onAdShow");
            showToast(mContextRef.get(), "开屏广告展示");
        }

        @Override
        public void onSplashAdClick(CSJSplashAd ad) {
            Log.d(TAG, "onAdClicked");
            showToast(mContextRef.get(), "开屏广告点击");
        }

        @Override
        public void onSplashAdClose(CSJSplashAd ad, int closeType) {
            // Per the comments below, 1 means the skip button and 2 means the countdown ended, and
            // 3 is logged as a click-through. Any closeType, including unknown values, still falls
            // through to goToMainActivity.
            if (closeType == 1) {
                //点击“跳过”
                showToast(mContextRef.get(), "开屏广告点击跳过 ");
            } else if (closeType == 2) {
                //倒计时结束
                showToast(mContextRef.get(), "开屏广告点击倒计时结束");
            } else if (closeType == 3) {
                showToast(mContextRef.get(), "点击跳转");
            }
            goToMainActivity();
        }
    }
    /**
     * Despite its name, it only writes to the debug log and never shows a toast.
     */
    private void showToast(String msg) {
        Log.d(TAG, "ADSDK00="+msg);
    }

    /**
     * Logs only when the context is still present and the message is non-empty. A null or empty
     * message is dropped.
     */
    private void showToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Log.d(TAG, "ADSDK00="+msg);
        }
    }
    /**
     * Static, so it holds no activity reference. hasShow makes onDownloadActive log only the first
     * progress report of each listener instance.
     */
    public static class SplashDownloadListener implements TTAppDownloadListener {
        private boolean hasShow = false;

        public SplashDownloadListener() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!hasShow) {
                Log.d(TAG, "下载中...");
                hasShow = true;
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(TAG, "下载暂停...");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(TAG, "下载失败...");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            Log.d(TAG, "下载完成...");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            Log.d(TAG, "安装完成...");
        }

        @Override
        public void onIdle() {

        }
    }
    /**
     * Time in ms of the last accepted exit. 0 means no exit has happened yet, so the first call
     * always passes.
     */
    private long lastTriggerTime = 0;

    private void goToMainActivity() {
        // Debounce 防抖动 1000毫秒内不能触发 防止多次多层触发关闭问题
        long triggerTime = System.currentTimeMillis();
        // Example: calls at t, t+400 and t+1200 ms. The second returns early because 400 < 1000,
        // and the third passes because it is measured from t.
        if (triggerTime - lastTriggerTime < 1000) return;
        lastTriggerTime = triggerTime;
        // The result is always true with an empty message, whether the ad showed, closed or failed
        // to load, so the listener learns only that the splash is over.
        if (ADSDK.mOnADResultListener != null) ADSDK.mOnADResultListener.result(true, "");
        finish();
    }

    //开屏点睛按钮
    public static class SplashClickEyeListener implements CSJSplashAd.SplashClickEyeListener {
        /**
         * Soft reference: startSplashAnimationStart and finishActivity do nothing once it has been
         * cleared.
         */
        private SoftReference<Activity> mActivity;
        private CSJSplashAd mSplashAd;
        private ViewGroup   mSplashContainer;
        private View        mSplashView;

        public SplashClickEyeListener(Activity activity, CSJSplashAd splashAd, ViewGroup splashContainer, View splashView) {
            this.mActivity         = new SoftReference<>(activity);
            this.mSplashAd         = splashAd;
            this.mSplashContainer  = splashContainer;
            this.mSplashView       = splashView;
        }

        private void finishActivity() {
            if (mActivity.get() == null) return;
            mActivity.get().finish();
        }

        /**
         * Runs only when the activity, the ad and the container are all present. At the
         * animation's end the ad draws its small click-eye view in the container, and then the
         * manager's stored ad data is cleared.
         */
        private void startSplashAnimationStart(final CSJSplashAd bean) {
            if (mActivity.get() == null) return;
            if (bean == null) return;
            if (mSplashContainer == null) return;

            SplashClickEyeManager.getInstance().startSplashClickEyeAnimation(mSplashView, mSplashContainer, new SplashClickEyeManager.AnimationCallBack() {
                @Override
                public void animationStart(int animationTime) {

                }

                @Override
                public void animationEnd() {
                    bean.showSplashClickEyeView(mSplashContainer);
                    SplashClickEyeManager.getInstance().clearCSJSplashStaticData();
                }
            });
        }

        @Override
        public void onSplashClickEyeReadyToShow(CSJSplashAd ad) {
            Log.d("TTSplashActivity", "onSplashClickEyeCanShow ");
            // This is the only place that re-enables the support flag that loadSplashAd turned
            // off.
            SplashClickEyeManager.getInstance().setSupportSplashClickEye(true);

            startSplashAnimationStart(ad);
        }

        @Override
        public void onSplashClickEyeClick() {
            Log.d("TTSplashActivity", "onSplashClickEyeClick 点睛点击");
        }

        @Override
        public void onSplashClickEyeClose() {
            Log.d("TTSplashActivity", "onSplashClickEyeClose");

            SplashClickEyeManager splashClickEyeManager = SplashClickEyeManager.getInstance();

            if (splashClickEyeManager.isSupportSplashClickEye()) {
                splashClickEyeManager.clearCSJSplashStaticData();
            } else {
                splashClickEyeManager.clearCSJSplashStaticData();
            }
        }
    }

    ////眼睛标志初始化
    private void initSplashClickEyeData(CSJSplashAd splashAd, View splashview) {
        // Both the ad and its view are required. Without either, no click-eye listener is
        // registered and the ad closes normally.
        if (splashAd == null) return;
        if (splashview == null) return;

        mSplashClickEyeListener = new SplashClickEyeListener(this, splashAd, mSplashContainer, splashview);

        splashAd.setSplashClickEyeListener(mSplashClickEyeListener);

        mSplashClickEyeManager = SplashClickEyeManager.getInstance();
        // Stores the ad, its splash view and this window's decor view in the SplashClickEyeManager
        // singleton, the same instance the click-eye listener later drives through getInstance.
        mSplashClickEyeManager.setCSJSplashInfo(splashAd, splashview, getWindow().getDecorView());
    }

}
