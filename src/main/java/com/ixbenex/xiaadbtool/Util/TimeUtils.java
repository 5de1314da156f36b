package com.ixbenex.xiaadbtool.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class TimeUtils {
    public static String getTime(long millis) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A new unique name at each call: the time, then a random part.
     */
    public static String createID() {
        // The random part is the first 8 characters of a random UUID.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date())
                + "_" + UUID.randomUUID().toString().substring(0, 8);
    }
}
