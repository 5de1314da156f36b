/*
 * Cuts a list into fixed-size pages and returns the requested page, plus totals, inside a
 * successful HttResBean. splitList slices the list, and getPageList picks one slice.
 */
package com.ixbenex.xiaadbtool.Util;

import com.ixbenex.xiaadbtool.Bean.HttResBean;
import com.ixbenex.xiaadbtool.Bean.PageResult;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * nowPage is zero-based and must not be negative. pageSize must be positive, since zero
     * divides by zero in splitList. A null list counts as empty, which gives 0 pages and an empty
     * page, and a nowPage past the last page also gets an empty list.
     */
    public static <T> HttResBean getPageList(List<T> objectList, int nowPage, int pageSize) {

        if (objectList == null) {
            objectList = new ArrayList<>();
        }

        HttResBean httResBean = new HttResBean();
        httResBean.setSuccess(true);
        httResBean.setMsg("");

        PageResult pageResult = new PageResult();

        pageResult.setTotalData(objectList.size());

        List<List<T>> list = splitList(objectList, pageSize);
        pageResult.setTotalPage(list.size());

        pageResult.setNowPage(nowPage);
        pageResult.setPageSize(pageSize);

        if (nowPage < list.size()) {
            pageResult.setObjectList(list.get(nowPage));
        } else {
            pageResult.setObjectList(new ArrayList<>());
        }

        httResBean.setData(pageResult);
        return httResBean;
    }


    //    数据分割
    private static <T> List<List<T>> splitList(List<T> list, int pagesize) {

        int listSize = list.size();
        // Ceiling division: 10 items at size 3 give (10+2)/3 = 4 pages, sliced as [0,3), [3,6),
        // [6,9) and [9,10). Each slice is a subList view of the input.
        int page = (listSize + (pagesize - 1)) / pagesize;

        List<List<T>> listArray = new ArrayList<List<T>>(page);
        List<T> sublist = null;
        for (int i = 0; i < page; i++) {
            if (i * pagesize + pagesize < listSize) {
                sublist = list.subList(i * pagesize, i * pagesize + pagesize);
            } else {
                sublist = list.subList(i * pagesize, listSize);
            }
            listArray.add(sublist);
        }
        return listArray;
    }
}
