/*
 * Shared store of VideoBean rows; delByID matches path, and no UNIQUE constraint stops duplicates.
 */
package com.ixbenex.xiaadbtool.Bean.SQL;

public class VideoBeanSqlUtil extends BaseSqlUtil<VideoBean> {
    private static final VideoBeanSqlUtil ourInstance = new VideoBeanSqlUtil();

    public static VideoBeanSqlUtil getInstance() {
        return ourInstance;
    }

    private VideoBeanSqlUtil() {
        super(VideoBean.class, "path", false);
    }
}
