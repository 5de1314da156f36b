package com.ixbenex.xiaadbtool.Util;

import android.content.Context;

/**
 * The app's kept settings. The default port differs from the screen library's 8080, so both
 * servers can run at once.
 */
public class DataUtil {
    private static final String FILE = "DataUtil";
    private static final int DEFAULT_HTTP_PORT = 8888;

    public static int getHttpPort(Context context) {
        // Returns 8888 until setHttpPort has stored a port.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt("HttpPort", DEFAULT_HTTP_PORT);
    }

    public static void setHttpPort(Context context, int port) {
        // apply() writes to disk in the background, but a getHttpPort right after already sees the
        // new port.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt("HttpPort", port).apply();
    }
}
