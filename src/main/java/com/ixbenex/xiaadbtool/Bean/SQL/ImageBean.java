/*
 * Row type for image files. Every field but id is a String, so the table built from it has TEXT
 * columns besides the INTEGER id key.
 */
package com.ixbenex.xiaadbtool.Bean.SQL;

/**
 * An image file; url downloads it and delurl deletes it on the server.
 */
public class ImageBean {
    /**
     * Null until stored; written as NULL, so SQLite assigns the next id.
     */
    private Long id;
    private String path;
    private String name;
    private String size;
    private String url;
    private String delurl;
    private String time;

    public ImageBean(Long id, String path, String name, String size, String url, String delurl, String time) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.size = size;
        this.url = url;
        this.delurl = delurl;
        this.time = time;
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

    public String getTime() {
        return time;
    }
}
