package com.ixbenex.xiaadbtool.AD;

import android.content.Context;

import com.ixbenex.xiaadbtool.R;

public class ADSDK {
    // Set by the app at its start; told when the splash ends (closed, failed or left).
    public static OnBasicListener mOnADResultListener;

    /**
     * Reads the splash slot id from the app's string resources.
     */
    public static String getT_SPLASH_ID(Context context) {
        return context.getString(R.string.t_splash_id);
    }
}
