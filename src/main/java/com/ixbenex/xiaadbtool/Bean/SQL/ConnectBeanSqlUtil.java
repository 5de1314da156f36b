package com.ixbenex.xiaadbtool.Bean.SQL;

import java.util.Collections;

public class ConnectBeanSqlUtil extends BaseSqlUtil<ConnectBean> {
    private static final ConnectBeanSqlUtil ourInstance = new ConnectBeanSqlUtil();

    public static ConnectBeanSqlUtil getInstance() {
        return ourInstance;
    }

    private ConnectBeanSqlUtil() {
        // ip is UNIQUE, so reconnecting to an address keeps one row, moved to the newest position.
        super(ConnectBean.class, "ip", true);
    }

    /**
     * Saves a connection; an address already in the history is replaced.
     */
    public void add(ConnectBean bean) {
        addList(Collections.singletonList(bean));
    }
}
