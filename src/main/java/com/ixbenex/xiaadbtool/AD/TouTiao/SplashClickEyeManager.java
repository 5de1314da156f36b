/*
 * Holds the splash ad, its view and the decor view in a process-wide singleton, and animates the
 * splash view shrinking to 30% towards the bottom-right corner of the window. setCSJSplashInfo
 * must come before startSplashClickEyeAnimation, which returns at once without a stored ad.
 * clearCSJSplashStaticData drops all three references.
 */
package com.ixbenex.xiaadbtool.AD.TouTiao;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

public class SplashClickEyeManager {
    private static final int ANIMATION_TIME = 300;
    private static final float SMALL_SCALE = 0.3f;
    private static final SplashClickEyeManager ourInstance = new SplashClickEyeManager();
    /**
     * Only stored and returned here; the animation does not check it.
     */
    private boolean mSupportSplashClickEye;
    private CSJSplashAd mSplashAd;
    private View mSplashView;
    private View mDecorView;

    public interface AnimationCallBack {
        void animationStart(int animationTime);

        void animationEnd();
    }

    public static SplashClickEyeManager getInstance() {
        return ourInstance;
    }

    private SplashClickEyeManager() {
    }

    public void setSupportSplashClickEye(boolean support) {
        mSupportSplashClickEye = support;
    }

    public boolean isSupportSplashClickEye() {
        return mSupportSplashClickEye;
    }

    public void setCSJSplashInfo(CSJSplashAd splashAd, View splashView, View decorView) {
        mSplashAd = splashAd;
        mSplashView = splashView;
        mDecorView = decorView;
    }

    // Shrinks the splash view into a small window at the bottom-right corner of the window, then calls back.
    public void startSplashClickEyeAnimation(View splashView, ViewGroup container, final AnimationCallBack callBack) {
        if (splashView == null) splashView = mSplashView;
        if (splashView == null || container == null || mSplashAd == null) return;
        // The stored decor view defines the corner when present; otherwise the container does.
        View window = mDecorView != null ? mDecorView : container;
        // A 16 dp margin in pixels, for example 48 at density 3.
        int margin = (int) (16 * splashView.getResources().getDisplayMetrics().density);
        int[] at = new int[2];
        splashView.getLocationInWindow(at);
        // Pivot at the window's corner (in the splash view's own coordinates) so the view shrinks towards it.
        splashView.setPivotX(window.getWidth() - margin - at[0]);
        splashView.setPivotY(window.getHeight() - margin - at[1]);
        // The callback gets the 300 ms duration before the animation starts.
        if (callBack != null) callBack.animationStart(ANIMATION_TIME);
        splashView.animate().scaleX(SMALL_SCALE).scaleY(SMALL_SCALE).setDuration(ANIMATION_TIME).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) callBack.animationEnd();
            }
        }).start();
    }

    /**
     * After this, startSplashClickEyeAnimation returns without running until new info is set.
     */
    public void clearCSJSplashStaticData() {
        mSplashAd = null;
        mSplashView = null;
        mDecorView = null;
    }
}
