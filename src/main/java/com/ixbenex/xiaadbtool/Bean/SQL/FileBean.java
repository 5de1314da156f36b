/*
 * Row type for documents and folder entries. FileBeanSqlUtil stores each field as a TEXT column
 * except the INTEGER id, and TransferAdapter reads fileType to tell folders from files.
 */
package com.ixbenex.xiaadbtool.Bean.SQL;

/**
 * A document, file or folder; fileType is a SearchSDK.FileType name.
 */
public class FileBean {
    private Long id;
    private String path;
    private String name;
    private String size;
    private String url;
    private String delurl;
    /**
     * TransferAdapter compares this with SearchSDK.FileType.Folder.toString(), so a folder row
     * must hold exactly that string.
     */
    private String fileType;
    private String time;

    public FileBean(Long id, String path, String name, String size, String url, String delurl, String fileType, String time) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.size = size;
        this.url = url;
        this.delurl = delurl;
        this.fileType = fileType;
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

    public String getDelurl() {
        return delurl;
    }

    public String getFileType() {
        return fileType;
    }

    public String getTime() {
        return time;
    }
}
