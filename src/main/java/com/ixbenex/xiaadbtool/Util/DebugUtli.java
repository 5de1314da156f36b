package com.ixbenex.xiaadbtool.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtli {
    /**
     * Whether this build is debuggable (android:debuggable, set for debug builds).
     */
    public static boolean isDebugVersion(Context context) {
        // Any failure while reading the application info counts as a non-debuggable build.
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
