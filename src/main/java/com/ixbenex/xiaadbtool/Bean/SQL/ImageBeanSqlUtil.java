/*
 * Shared store of ImageBean rows; delByID matches path, and no UNIQUE constraint stops duplicates.
 */
package com.ixbenex.xiaadbtool.Bean.SQL;

public class ImageBeanSqlUtil extends BaseSqlUtil<ImageBean> {
    private static final ImageBeanSqlUtil ourInstance = new ImageBeanSqlUtil();

    public static ImageBeanSqlUtil getInstance() {
        return ourInstance;
    }

    private ImageBeanSqlUtil() {
        super(ImageBean.class, "path", false);
    }
}
