/*
 * Persists the screen-sharing library's settings in the private SharedPreferences file
 * "DataUtil_1": server port, JPEG size and quality, a timeout, four on/off flags, a connect
 * password and a background colour. Every setter opens that file and writes one value with
 * commit(), and every getter reads the same key back with a fixed default. Values therefore
 * survive restarts, and any Context of the same app sees them. Each key string equals its setter's
 * name, e.g. "setJpegSize", and the pairs are independent, so calls can come in any order.
 */
package com.brabevel.screentoweblibrary.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds no instance state; every get and set goes straight to the preferences file, so there is
 * nothing to construct or initialise first.
 */
public class ScreenData {


    /**
     * commit() writes synchronously on the calling thread, so a getter called right after sees the
     * new value; the int is stored exactly as given.
     */
    public static void setServerPort(Context context,int val){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        sporLibrary.edit().putInt("setServerPort",val).commit();
    }

    /**
     * Returns 8080 until setServerPort has been called once; after setServerPort(context, 9000) it
     * returns 9000.
     */
    public static int getServerPort(Context context){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        return sporLibrary.getInt("setServerPort", SERVER_PORT);
    }

    public static void setJpegSize(Context context,int val){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        sporLibrary.edit().putInt("setJpegSize",val).commit();
    }
    /**
     * Defaults to 50, which the constant's own comment describes as the reduction applied to the
     * bitmap before it is sent.
     */
    public static int getJpegSize(Context context){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        return sporLibrary.getInt("setJpegSize",JPEG_SIZE);
    }
    public static void setJpegQuality(Context context,int val){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        sporLibrary.edit().putInt("setJpegQuality",val).commit();
    }
    /**
     * Defaults to 30, read as a quality in the range 0 to 100 where a lower value gives a smaller,
     * lower-quality image.
     */
    public static int getJpegQuality(Context context){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        return sporLibrary.getInt("setJpegQuality",JPEG_QUALITY);
    }

    public static void setServerTimeOut(Context context,int val){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        sporLibrary.edit().putInt("setServerTimeOut",val).commit();
    }
    /**
     * The key is named for the server, but the default is the client socket timeout of 3000
     * milliseconds.
     */
    public static int getServerTimeOut(Context context){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        return sporLibrary.getInt("setServerTimeOut",CLIENT_TIMEOUT);
    }

    public static void setAutoBack(Context context,boolean val){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        sporLibrary.edit().putBoolean("setAutoBack",val).commit();
    }
    /**
     * Defaults to true while never set; getAutoStop below defaults to false, so an untouched
     * install has auto back on and auto stop off.
     */
    public static boolean getAutoBack(Context context){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        return sporLibrary.getBoolean("setAutoBack", true);

    }
    public static void setAutoStop(Context context,boolean val){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        sporLibrary.edit().putBoolean("setAutoStop",val).commit();
    }
    public static boolean getAutoStop(Context context){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        return sporLibrary.getBoolean("setAutoStop", false);
    }
    public static void setCheckMjpeg(Context context,boolean val){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        sporLibrary.edit().putBoolean("setCheckMjpeg",val).commit();
    }
    /**
     * Defaults to true; getCheckPassword defaults to false, so password checking stays off until
     * it is enabled.
     */
    public static boolean getCheckMjpeg(Context context){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        return sporLibrary.getBoolean("setCheckMjpeg", true);
    }

    public static void setCheckPassword(Context context,boolean val){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        sporLibrary.edit().putBoolean("setCheckPassword",val).commit();
    }
    public static boolean getCheckPassword(Context context){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        return sporLibrary.getBoolean("setCheckPassword", false);
    }
    /**
     * Editor.putString with a null value removes the key, so setConnectPassword(context, null)
     * makes the getter fall back to "0000".
     */
    public static void setConnectPassword(Context context,String val){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        sporLibrary.edit().putString("setConnectPassword",val).commit();
    }
    /**
     * Each key holds one type; if another type were stored under this key, getString would throw
     * ClassCastException rather than return the default.
     */
    public static String getConnectPassword(Context context){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        return sporLibrary.getString("setConnectPassword", SERVER_PIN);
    }

    public static void setBgColor(Context context,String val){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        sporLibrary.edit().putString("setBgColor",val).commit();
    }
    /**
     * Returns the stored string without parsing it; the default "#000000" is a hex colour string.
     */
    public static String getBgColor(Context context){
        SharedPreferences sporLibrary = context.getSharedPreferences("DataUtil_1", context.MODE_PRIVATE);
        return sporLibrary.getString("setBgColor", BG_COLOR);
    }

    /**
     * Socket客户端超时的毫秒数
     */
    private static final int CLIENT_TIMEOUT = 3000;
    /**
     * 比最小端口号高1
     */
    private static final int MIN_PORT_NUMBER = 1025;
    /**
     * 小于最高端口号1个单位
     */
    private static final int MAX_PORT_NUMBER = 65534;
    /**
     * 默认的服务器侦听端口号
     */
    private static final int SERVER_PORT = 8080;
    /**
     * 默认的背景颜色
     */
    private static final String BG_COLOR = "#000000";

    /**
     * 默认的PIN码
     */
    private static final String SERVER_PIN = "0000";

    /**
     * The desired reduction to which the Bitmap should be resized before transmission over the connection.
     */
    private static final int JPEG_SIZE = 50;
    /**
     * The Quality of the resized Bitmap. (0,100)
     * JPEG_QUALITY越小图片的质量越小
     */
    private static final int JPEG_QUALITY = 30;
}
