// Stand-in for com.bytedance.sdk.openadsdk.TTAdConstant, the ad SDK (not served by any registry).
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
