/*
 * Row type for video files. The table built from it has INTEGER columns for id and duration and
 * TEXT for the rest, and VideoAdapter shows name, path, size and durationStr and downloads from
 * url.
 */
package com.ixbenex.xiaadbtool.Bean.SQL;

/**
 * A video file; the scan leaves the thumbnail fields empty.
 */
public class VideoBean {
    private Long id;
    private String path;
    private String name;
    private String imgPath;
    private String imgUrl;
    private String size;
    private String url;
    private String downUrl;
    private String delurl;
    /**
     * A long, unlike MusicBean's int, so it is read back through the long branch of searchAll.
     */
    private long duration;
    private String durationStr;

    public VideoBean(Long id, String path, String name, String imgPath, String imgUrl, String size, String url, String downUrl, String delurl, long duration, String durationStr) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.imgPath = imgPath;
        this.imgUrl = imgUrl;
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

    /**
     * Shown in VideoAdapter's detail dialog exactly as stored.
     */
    public String getDurationStr() {
        return durationStr;
    }
}
