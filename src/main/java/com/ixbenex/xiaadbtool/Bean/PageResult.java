/*
 * Holds one page of results: the page's counts, its position among the pages and its contents, all
 * filled through setters. objectList is typed Object, so the same class carries either a page's
 * list or a single object.
 */
package com.ixbenex.xiaadbtool.Bean;

/**
 * One page of a list; objectList holds the page's items, or the one screenshot object.
 */
public class PageResult {
    private int totalData;
    private int totalPage;
    private int nowPage;
    private int pageSize;
    private Object objectList;

    public int getTotalData() {
        return totalData;
    }

    public void setTotalData(int totalData) {
        this.totalData = totalData;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getNowPage() {
        return nowPage;
    }

    public void setNowPage(int nowPage) {
        this.nowPage = nowPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Object getObjectList() {
        return objectList;
    }

    public void setObjectList(Object objectList) {
        this.objectList = objectList;
    }
}
