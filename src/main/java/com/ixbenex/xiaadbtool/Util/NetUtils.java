/*
 * Sorts the active connection into Wi-Fi, other data or none, and watches connectivity broadcasts
 * so that work runs only when that class really changes. register stores the starting class in the
 * static mLastType, and the receiver compares each broadcast against it. On a change it updates
 * mLastType, clears SearchSDK's cached address and posts a NetStateBean carrying the new type on
 * the default EventBus.
 */
package com.ixbenex.xiaadbtool.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixbenex.xiaadbtool.Bean.NetStateBean;
import com.ixbenex.xiaadbtool.HttpServer.SearchSDK;

import org.greenrobot.eventbus.EventBus;

public class NetUtils {
    private static final String TAG = "NetUtils";

    public enum NetType {
        WIFI, Data, NONE
    }

    private static NetType mLastType;

    public static NetType getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or a network that is not yet connected
        // all count as NONE.
        if (info == null || !info.isConnected()) return NetType.NONE;
        // Any connected type other than Wi-Fi, mobile or otherwise, is reported as Data.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.Data;
    }

    public static boolean isWifiConnected(Context context) {
        return getNetType(context) == NetType.WIFI;
    }

    /**
     * Listens for connectivity changes; when the type changes the cached server address is
     * cleared (the IP changes with the network) and a NetStateBean is posted.
     */
    public static void register(Context context) {
        mLastType = getNetType(context);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetType type = getNetType(c);
                if (type == mLastType) return;
                mLastType = type;
                LogUtil.d(TAG, "网络变化：" + type);
                SearchSDK.getInstance().clearCachedAddress();
                EventBus.getDefault().post(new NetStateBean(type));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
