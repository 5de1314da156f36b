/*
 * Keeps one TTAdManager for the process, made on the first init; get returns null before that.
 */
package com.ixbenex.xiaadbtool.AD.TouTiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;

public class TTAdManagerHolder {
    private static TTAdManager sManager;

    public static void init(Context context) {
        if (sManager == null) sManager = new TTAdManager();
    }

    public static TTAdManager get() {
        return sManager;
    }
}
