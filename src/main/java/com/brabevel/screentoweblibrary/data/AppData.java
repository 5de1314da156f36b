package com.brabevel.screentoweblibrary.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * State shared by the screens and ForegroundService: Wi-Fi, the server address, whether the main
 * screen is in front and whether the capture runs.
 */
public class AppData {
    private final Context mContext;
    private volatile boolean mActivityRunning;
    private volatile boolean mStreamRunning;

    public AppData(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setActivityRunning(boolean activityRunning) {
        mActivityRunning = activityRunning;
    }

    public boolean isActivityRunning() {
        return mActivityRunning;
    }

    public void setStreamRunning(boolean streamRunning) {
        mStreamRunning = streamRunning;
    }

    public boolean isStreamRunning() {
        return mStreamRunning;
    }

    public boolean isWiFiConnected() {
        // True only for a connected network of type Wi-Fi; false with no active network or on
        // mobile data.
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The Wi-Fi address, "0.0.0.0" without Wi-Fi (the server then listens on every address).
     */
    public String getIpAddress() {
        int ip = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >>> 24);
    }

    public String getServerAddress() {
        // Uses the same port ScreenData gives the server.
        return "http://" + getIpAddress() + ":" + ScreenData.getServerPort(mContext);
    }
}
