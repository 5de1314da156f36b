// Stand-in for com.bytedance.sdk.openadsdk.CSJSplashAd, the ad SDK (not served by any registry): one plain placeholder splash with skip and countdown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        // closeType: 1 skip, 2 countdown end, 3 click-through
        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public interface SplashClickEyeListener {
        void onSplashClickEyeReadyToShow(CSJSplashAd ad);

        void onSplashClickEyeClick();

        void onSplashClickEyeClose();
    }

    private static final int COUNTDOWN_SECONDS = 3;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final FrameLayout mView;
    private final TextView mSkip;
    private SplashAdListener mListener;
    private int mLeft = COUNTDOWN_SECONDS;
    private boolean mShown, mClosed;

    CSJSplashAd(Context context, AdSlot slot) {
        mView = new FrameLayout(context);
        mView.setBackgroundColor(Color.rgb(0x2E, 0x6C, 0xDF));
        mView.setLayoutParams(new FrameLayout.LayoutParams(slot.mImgWidth > 0 ? slot.mImgWidth : -1, slot.mImgHeight > 0 ? slot.mImgHeight : -1));
        TextView label = new TextView(context);
        label.setText("广告\n（开屏广告占位）");
        label.setTextColor(Color.WHITE);
        label.setTextSize(28);
        label.setGravity(Gravity.CENTER);
        mView.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        mSkip = new TextView(context);
        mSkip.setTextColor(Color.WHITE);
        mSkip.setTextSize(16);
        mSkip.setBackgroundColor(0x66000000);
        mSkip.setPadding(30, 15, 30, 15);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
        lp.setMargins(0, 60, 40, 0);
        mView.addView(mSkip, lp);
        mSkip.setOnClickListener(v -> close(1));
        updateSkip();
    }

    private void updateSkip() {
        mSkip.setText("跳过 " + mLeft);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Ends silently once its screen is gone (the view is off the window).
            if (mView.getWindowToken() == null) {
                mClosed = true;
                return;
            }
            if (--mLeft <= 0) {
                close(2);
                return;
            }
            updateSkip();
            mHandler.postDelayed(this, 1000);
        }
    };

    private void close(int closeType) {
        if (mClosed) return;
        mClosed = true;
        mHandler.removeCallbacks(mTick);
        if (mListener != null) mListener.onSplashAdClose(this, closeType);
    }

    // Shown once it is in the container; the show callback and countdown start on the next loop turn.
    public void showSplashView(ViewGroup container) {
        if (mView.getParent() == null) container.addView(mView);
        if (mShown) return;
        mShown = true;
        mHandler.post(() -> {
            if (mListener != null) mListener.onSplashAdShow(this);
            mHandler.postDelayed(mTick, 1000);
        });
    }

    public void setSplashAdListener(SplashAdListener listener) {
        mListener = listener;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    // The placeholder downloads nothing, so it never calls this listener.
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public View getSplashView() {
        return mView;
    }

    // The placeholder has no click-eye mode, so it never calls this listener.
    public void setSplashClickEyeListener(SplashClickEyeListener listener) {
    }

    public void showSplashClickEyeView(ViewGroup container) {
        if (mView.getParent() == null) container.addView(mView);
    }
}
