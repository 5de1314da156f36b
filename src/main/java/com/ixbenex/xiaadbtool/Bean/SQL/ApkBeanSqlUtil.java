/*
 * Shared store of ApkBean rows. delByID matches appPath, and with no UNIQUE constraint a re-added
 * app adds a second row.
 */
package com.ixbenex.xiaadbtool.Bean.SQL;

public class ApkBeanSqlUtil extends BaseSqlUtil<ApkBean> {
    private static final ApkBeanSqlUtil ourInstance = new ApkBeanSqlUtil();

    public static ApkBeanSqlUtil getInstance() {
        return ourInstance;
    }

    private ApkBeanSqlUtil() {
        super(ApkBean.class, "appPath", false);
    }
}
