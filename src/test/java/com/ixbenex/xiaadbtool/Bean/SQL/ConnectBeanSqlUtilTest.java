package com.ixbenex.xiaadbtool.Bean.SQL;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectBeanSqlUtilTest {
    @Test
    public void historyKeepsOneRowPerAddress() {
        ConnectBeanSqlUtil history = ConnectBeanSqlUtil.getInstance();
        history.add(new ConnectBean(null, "http://127.0.0.1:8888", "A", "/sdcard", "2024-01-01 10:00:00"));
        history.add(new ConnectBean(null, "http://127.0.0.1:9999", "B", "/sdcard", "2024-01-01 10:01:00"));
        history.add(new ConnectBean(null, "http://127.0.0.1:8888", "A2", "/storage", "2024-01-01 10:02:00"));
        List<ConnectBean> all = history.searchAll();
        assertEquals(2, all.size());
        assertEquals("B", all.get(0).getName());
        assertEquals("A2", all.get(1).getName());
        assertEquals("/storage", all.get(1).getSdPath());
        history.delByID("http://127.0.0.1:9999");
        assertEquals(1, history.searchAll().size());
    }
}
