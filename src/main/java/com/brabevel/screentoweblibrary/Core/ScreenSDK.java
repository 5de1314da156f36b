/*
 * Holds the state shown on the casting screen in one process-wide instance and turns it into
 * display text, colours and visibility. Callers push raw state in through the setters: server
 * address, PIN settings, streaming, WiFi and HTTP-error flags, client count, resize factor and
 * screen size. The getters combine those fields and look up strings and colours through the
 * context held by YYScreenToWebSDK. The static resultCode and data carry the screen-capture
 * permission result from the activity to the code that creates the media projection.
 */
package com.brabevel.screentoweblibrary.Core;

import android.content.Intent;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.brabevel.screentoweblibrary.R;
import com.brabevel.screentoweblibrary.SDK.YYScreenToWebSDK;

import java.util.Locale;

public class ScreenSDK {

    /**
     * Created eagerly when the class loads, and the private constructor below lets no other
     * instance be made, so every caller of getInstance shares this state.
     */
    private static final ScreenSDK ourInstance = new ScreenSDK();

    public static ScreenSDK getInstance() {
        return ourInstance;
    }


    private String mServerAddress;                 // Http server address 地址
    private boolean mPinEnabled = false;            // Show connect PIN
    private boolean mPinAutoHide = false;            // Auto-hide connect PIN onStreamingStart
    private String mStreamPin;                     // Connect PIN code
    /**
     * Public, so the activity reads it directly as well as through isStreaming().
     */
    public boolean mIsStreaming = false;          // Is MediaProjection streaming running  流媒体正在运行
    private boolean mWiFiConnected = false;      // Is android device connected to WiFi   是否连接
    private boolean mHttpServerError = false;      // Did the HTTP server fail to start
    private int mClients = 0;                    // Number of connected clients
    /**
     * Counted in tenths: getResizeText divides it by 10, so 10 means 1.0x and 5 means 0.5x.
     */
    private int mResizeFactor;                    // Screen resize factor
    private Point mScreenSize;

    /**
     * Set by ScreenMainActivity.onActivityResult when screen capture is granted, and read back by
     * its startRecording to obtain the MediaProjection. Until then they stay 0 and null.
     */
    public static    int resultCode   = 0;
    public static Intent data        = null;


    private ScreenSDK() {

    }


    public void setServerAddress(String mServerAddress) {
        this.mServerAddress = mServerAddress;
    }

    public void setPinEnabled(boolean mPinEnabled) {
        this.mPinEnabled = mPinEnabled;
    }

    public void setPinAutoHide(boolean mPinAutoHide) {
        this.mPinAutoHide = mPinAutoHide;
    }

    public void setStreamPin(String mStreamPin) {
        this.mStreamPin = mStreamPin;
    }

    public void setStreaming(boolean mIsStreaming) {
        this.mIsStreaming = mIsStreaming;
    }

    public void setWiFiConnected(boolean mWiFiConnected) {
        this.mWiFiConnected = mWiFiConnected;
    }

    public void setHttpServerError(boolean mHttpServerError) {
        this.mHttpServerError = mHttpServerError;
    }

    public void setClients(int mClients) {
        this.mClients = mClients;
    }

    public void setResizeFactor(int mResizeFactor) {
        this.mResizeFactor = mResizeFactor;
    }

    public void setScreenSize(Point mScreenSize) {
        this.mScreenSize = mScreenSize;
    }




    public boolean isStreaming() {
        return mIsStreaming;
    }

    public boolean isWiFiConnected() {
        return mWiFiConnected;
    }

    /**
     * Without WiFi this returns a fixed message, so whatever address was last stored is not shown.
     */
    public String getServerAddressText() {
        return mWiFiConnected
                ? mServerAddress
                : "No WiFi connected";
    }

    public int getServerAddressColor() {
        return mWiFiConnected
                ? ContextCompat.getColor(YYScreenToWebSDK.getInstance().getContext(), R.color.textColorSecondary)
                : ContextCompat.getColor(YYScreenToWebSDK.getInstance().getContext(), R.color.colorAccent);
    }

    public String getPinTitleText() {
        return mPinEnabled
                ? YYScreenToWebSDK.getInstance().getContext().getString(R.string.main_activity_pin)
                : YYScreenToWebSDK.getInstance().getContext().getString(R.string.main_activity_pin_disabled);
    }

    public int getPinTitleColor() {
        return mPinEnabled
                ? ContextCompat.getColor(YYScreenToWebSDK.getInstance().getContext(), R.color.textColorSecondary)
                : ContextCompat.getColor(YYScreenToWebSDK.getInstance().getContext(), R.color.colorPrimary);
    }

    /**
     * While streaming with auto-hide on, the PIN is replaced by the asterisks string. Otherwise
     * the raw PIN is returned, which is null if setStreamPin was never called.
     */
    public String getPinText() {
        return (mIsStreaming && mPinAutoHide)
                ? YYScreenToWebSDK.getInstance().getContext().getString(R.string.main_activity_pin_asterisks)
                : mStreamPin;
    }

    public int getPinVisibility() {
        return mPinEnabled ? View.VISIBLE : View.GONE;
    }

    /**
     * The start toggle is usable only when WiFi is up and the HTTP server did not report a
     * failure.
     */
    public boolean getToggleButtonEnabled() {
        return mWiFiConnected && !mHttpServerError;
    }

    /**
     * The client count fills the placeholder of the localized format string.
     */
    public String getConnectedClientsText() {
        return String.format(YYScreenToWebSDK.getInstance().getContext().getString(R.string.main_activity_connected_clients), mClients);
    }

    /**
     * Needs setScreenSize to have been called first. Example: factor 5 on a 1080x1920 screen gives
     * 0.5, so the result is the label plus " 0.5x: 540x960". Pixel sizes are truncated by the int
     * casts, and Locale.US keeps the decimal point as a dot.
     */
    public String getResizeText() {
        float resizeFactor = (float)mResizeFactor / 10;
        return YYScreenToWebSDK.getInstance().getContext().getString(R.string.main_activity_resize_factor)
                + String.format(Locale.US, " %.1fx: ", (float)mResizeFactor / 10)
                + (int)(mScreenSize.x * resizeFactor) + "x" + (int)(mScreenSize.y * resizeFactor);
    }

    /**
     * Only factors above 10, meaning above 1.0x, get the accent colour. Exactly 10 uses the
     * secondary text colour.
     */
    public int getResizeTextColor() {
        return mResizeFactor > 10
                ? ContextCompat.getColor(YYScreenToWebSDK.getInstance().getContext(), R.color.colorAccent)
                : ContextCompat.getColor(YYScreenToWebSDK.getInstance().getContext(), R.color.textColorSecondary);
    }


}
