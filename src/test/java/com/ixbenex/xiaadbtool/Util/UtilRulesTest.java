package com.ixbenex.xiaadbtool.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ixbenex.xiaadbtool.Bean.PageResult;
import com.ixbenex.xiaadbtool.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void pagingSplitsFromPageZeroAndPastTheEndIsEmpty() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 23; i++) items.add(i);
        PageResult last = ListUtils.getPageList(items, 2, 10).getData();
        assertEquals(23, last.getTotalData());
        assertEquals(3, last.getTotalPage());
        assertEquals(Arrays.asList(20, 21, 22), last.getObjectList());
        PageResult past = ListUtils.getPageList(items, 3, 10).getData();
        assertEquals(3, past.getTotalPage());
        assertEquals(new ArrayList<>(), past.getObjectList());
        PageResult none = ListUtils.getPageList(null, 0, 10).getData();
        assertEquals(0, none.getTotalData());
        assertEquals(0, none.getTotalPage());
        assertEquals(new ArrayList<>(), none.getObjectList());
    }

    @Test
    public void portDefaultsAwayFromTheScreenLibrarysAndIsKept() {
        int port = DataUtil.getHttpPort(TestDevice.app());
        assertNotEquals(8080, port);
        assertEquals(DataUtil.DEFAULT_HTTP_PORT, port);
        DataUtil.setHttpPort(TestDevice.app(), 9000);
        assertEquals(9000, DataUtil.getHttpPort(TestDevice.app()));
    }
}
