/*
 * Runs the library end to end through ScreenHost. It starts sharing, checks the page and the first
 * frame's colours, keeps serving while the two screen halves swap once a second for the hold time,
 * then presses stop. The @Config shadows route capture through ScreenHost's classes. tearDown
 * calls ScreenHost.stop, so services and shared statics are cleared even when an assertion fails.
 */
package com.brabevel.screentoweblibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.brabevel.screentoweblibrary.Core.ScreenSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * README example: a host app starts the library, the user starts sharing, a browser on
 * 127.0.0.1 watches the MJPEG stream for -Dscreen.hold seconds, then the user stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenHost.Capture.class, ScreenHost.Frame.class})
public class ScreenToWebExampleTest {

    @After
    public void tearDown() throws Exception {
        ScreenHost.stop();
    }

    @Test
    public void browserWatchesTheSharedScreen() throws Exception {
        ScreenHost.start();
        ScreenHost.startStreaming();
        assertTrue(ScreenSDK.getInstance().isStreaming());
        TextView button = ScreenHost.main.get().findViewById(R.id.bt_start);
        assertEquals("停止投屏", button.getText().toString());

        assertTrue(ScreenHost.get("/").contains("<img id=\"stream\""));
        try (InputStream in = ScreenHost.open("/stream.mjpeg").getInputStream()) {
            // Only the first JPEG part is read; the try block then closes the connection.
            BufferedImage frame = ImageIO.read(new ByteArrayInputStream(ScreenHost.frame(in)));
            // Red | blue, the green row padding cropped off.
            int left = frame.getRGB(2, 100), right = frame.getRGB(frame.getWidth() - 1, 100);
            // The thresholds allow for JPEG colour loss instead of expecting exact RED and BLUE
            // values.
            assertTrue(Color.red(left) > 180 && Color.blue(left) < 80);
            assertTrue(Color.blue(right) > 180 && Color.green(right) < 80);
        }
        System.out.println("投屏网页: http://127.0.0.1:" + ScreenHost.port + "/ (" + Long.getLong("screen.hold", 0) + " 秒)");
        // Runs hold*10 steps of 100 ms; with no screen.hold property the default of 0 skips the
        // loop. Every tenth step, once a second, the halves swap so a watcher sees the picture
        // change.
        for (long t = 0; t < Long.getLong("screen.hold", 0) * 10; t++) {
            if (t % 10 == 0) {
                int swap = ScreenHost.left;
                ScreenHost.left = ScreenHost.right;
                ScreenHost.right = swap;
            }
            // The main looper is idled each step so posted library work keeps running while this
            // thread sleeps.
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        // Pressing the same button again stops sharing.
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ScreenSDK.getInstance().isStreaming());
        assertEquals("开始投屏", button.getText().toString());
    }
}
