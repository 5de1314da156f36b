/*
 * Shared store of MusicBean rows; delByID matches path, and no UNIQUE constraint stops duplicates.
 */
package com.ixbenex.xiaadbtool.Bean.SQL;

public class MusicBeanSqlUtil extends BaseSqlUtil<MusicBean> {
    private static final MusicBeanSqlUtil ourInstance = new MusicBeanSqlUtil();

    public static MusicBeanSqlUtil getInstance() {
        return ourInstance;
    }

    private MusicBeanSqlUtil() {
        super(MusicBean.class, "path", false);
    }
}
