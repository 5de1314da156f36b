/*
 * Writes a debug log line through android.util.Log only when DebugUtli.isDebugVersion returns true
 * for MyApp's context.
 */
package com.ixbenex.xiaadbtool.Util;

import android.util.Log;

import com.ixbenex.xiaadbtool.AD.MyApp;

public final class LogUtil {
    public static void d(String tag, String msg) {
        if (DebugUtli.isDebugVersion(MyApp.getContext())){
            Log.d(tag,msg);
        }
    }
}
