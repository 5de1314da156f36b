/*
 * A Robolectric test that launches the send screen with storage permission granted and Wi-Fi on,
 * and expects the activity to finish and the process to be killed.
 */
package com.ixbenex.xiaadbtool.Activity;

import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.ixbenex.xiaadbtool.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** A release build whose signature is not the maker's exits. */
@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {
    /**
     * Runs before the test and grants storage access and turns Wi-Fi on through `TestDevice`.
     */
    @Before
    public void device() {
        TestDevice.grantStorage();
        TestDevice.wifi(true);
    }

    @Test
    public void releaseBuildExits() {
        SendMainActivity send = Robolectric.buildActivity(SendMainActivity.class).setup().get();
        assertTrue(send.isFinishing());
        // Robolectric records the kill without ending the test JVM, so the assertion can run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
