// Stand-in for com.bytedance.sdk.openadsdk.TTAdNative, the ad SDK (not served by any registry): loads one local placeholder splash, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdNative {
    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    private final Context mContext;

    TTAdNative(Context context) {
        mContext = context;
    }

    // The placeholder is made locally, well within any timeout; callbacks come on the main thread.
    public void loadSplashAd(final AdSlot slot, final CSJSplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(slot.mCodeId)) {
                listener.onSplashLoadFail(new CSJAdError(40006, "code id is empty"));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(mContext, slot);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }
}
