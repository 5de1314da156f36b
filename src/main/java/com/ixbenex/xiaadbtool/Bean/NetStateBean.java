package com.ixbenex.xiaadbtool.Bean;

import com.ixbenex.xiaadbtool.Util.NetUtils;

/**
 * Posted on the event bus when the network type changes.
 */
public class NetStateBean {
    /**
     * No setter: the type is fixed when the event is made.
     */
    private NetUtils.NetType netType;

    public NetStateBean(NetUtils.NetType netType) {
        this.netType = netType;
    }

    public NetUtils.NetType getNetType() {
        return netType;
    }
}
