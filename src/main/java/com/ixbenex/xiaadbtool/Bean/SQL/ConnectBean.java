package com.ixbenex.xiaadbtool.Bean.SQL;

/**
 * The /connect reply of a server (its address, device name and storage root), kept as the receive side's history.
 */
public class ConnectBean {
    private Long id;
    private String ip;
    private String name;
    private String sdPath;
    /**
     * Written by TimeUtils.getTime when the row is saved.
     */
    private String time;

    public ConnectBean(Long id, String ip, String name, String sdPath, String time) {
        this.id = id;
        this.ip = ip;
        this.name = name;
        this.sdPath = sdPath;
        this.time = time;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public String getSdPath() {
        return sdPath;
    }

    public String getTime() {
        return time;
    }
}
