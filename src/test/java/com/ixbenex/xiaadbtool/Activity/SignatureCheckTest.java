package com.ixbenex.xiaadbtool.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.os.Process;

import com.ixbenex.xiaadbtool.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** A release build whose signature is not the maker's exits; a debug build goes on. */
@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {
    @Before
    public void device() {
        TestDevice.grantStorage();
        TestDevice.wifi(true);
    }

    @Test
    public void releaseBuildExits() {
        SendMainActivity send = Robolectric.buildActivity(SendMainActivity.class).setup().get();
        assertTrue(send.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void debugBuildStays() {
        TestDevice.app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SendMainActivity send = Robolectric.buildActivity(SendMainActivity.class).setup().get();
        assertFalse(send.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
