/*
 * Shared store of FileBean rows; delByID matches path, and no UNIQUE constraint stops duplicates.
 */
package com.ixbenex.xiaadbtool.Bean.SQL;

public class FileBeanSqlUtil extends BaseSqlUtil<FileBean> {
    private static final FileBeanSqlUtil ourInstance = new FileBeanSqlUtil();

    public static FileBeanSqlUtil getInstance() {
        return ourInstance;
    }

    private FileBeanSqlUtil() {
        super(FileBean.class, "path", false);
    }
}
