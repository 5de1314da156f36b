/*
 * Converts dp to whole device pixels by the display density; adding 0.5 before the int cast rounds
 * a positive value to nearest, so 10 dp at density 1.5 gives 15.
 */
package com.ixbenex.xiaadbtool.Util;

import android.content.Context;

public class DpUtil {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
