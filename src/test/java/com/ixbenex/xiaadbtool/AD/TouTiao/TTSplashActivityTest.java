/*
 * Checks that the splash screen opens the send screen exactly once, whether the countdown ends,
 * the user skips, or the user leaves and comes back. launch builds and resumes the activity, then
 * idles so its posted ad load runs. sendScreensOpened drains every recorded started-activity
 * intent, so each call counts only the starts since the previous call; a later count of zero shows
 * there was no second start.
 */
package com.ixbenex.xiaadbtool.AD.TouTiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbenex.xiaadbtool.Activity.SendMainActivity;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TTSplashActivityTest {
    private ActivityController<TTSplashActivity> mSplash;

    // As TestDevice.start() launches it: the launcher activity, then its posted ad load runs.
    private void launch() {
        mSplash = Robolectric.buildActivity(TTSplashActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    private TextView text(String part) {
        ArrayList<View> found = new ArrayList<>();
        ((ViewGroup) mSplash.get().findViewById(R.id.splash_container)).findViewsWithText(found, part, View.FIND_VIEWS_WITH_TEXT);
        // Returns null when no view in the container shows the text, so a test can check whether a
        // label is there.
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    private int sendScreensOpened() {
        int n = 0;
        for (Intent it; (it = shadowOf(TestDevice.app()).getNextStartedActivity()) != null; ) {
            // Only the class name is compared. An intent with no explicit component makes
            // getComponent return null, and this line then throws.
            if (SendMainActivity.class.getName().equals(it.getComponent().getClassName())) n++;
        }
        return n;
    }

    @Test
    public void placeholderSplashShowsThenCountdownOpensSendScreenOnce() {
        launch();
        assertTrue(text("广告") != null);
        // Four seconds of main-looper time end the countdown; ten more seconds then show that no
        // later timer starts the send screen again.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(mSplash.get().isFinishing());
        assertEquals(1, sendScreensOpened());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, sendScreensOpened());
    }

    @Test
    public void skipThenReturnAtOnceOpensSendScreenOnce() {
        launch();
        text("跳过").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mSplash.get().isFinishing());
        assertEquals(1, sendScreensOpened());
        // The return (onStop then onResume) ends the splash too; within 1000 ms of the skip it is ignored.
        mSplash.pause().stop();
        mSplash.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(0, sendScreensOpened());
    }

    @Test
    public void leavingDuringCountdownThenReturningOpensSendScreenOnce() {
        launch();
        // The user leaves one second into the countdown. Coming back must end the splash and open
        // the send screen once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mSplash.pause().stop();
        mSplash.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(mSplash.get().isFinishing());
        assertEquals(1, sendScreensOpened());
    }
}
