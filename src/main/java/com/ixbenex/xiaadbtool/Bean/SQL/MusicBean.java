/*
 * Row type for music files, stored by MusicBeanSqlUtil with duration as an INTEGER column and all
 * other fields except id as text.
 */
package com.ixbenex.xiaadbtool.Bean.SQL;

/**
 * A music file; duration is in milliseconds, durationStr as HH:mm:ss.
 */
public class MusicBean {
    private Long id;
    private String path;
    private String name;
    private String size;
    private String url;
    private String downUrl;
    private String delurl;
    /**
     * An int, so it goes through BaseSqlUtil's int branch when read back.
     */
    private int duration;
    /**
     * Set through the constructor separately from duration, so nothing here keeps the two in step;
     * adapters show this text as it is.
     */
    private String durationStr;

    public MusicBean(Long id, String path, String name, String size, String url, String downUrl, String delurl, int duration, String durationStr) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.size = size;
        this.url = url;
        this.downUrl = downUrl;
        this.delurl = delurl;
        this.duration = duration;
        this.durationStr = durationStr;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getDurationStr() {
        return durationStr;
    }
}
