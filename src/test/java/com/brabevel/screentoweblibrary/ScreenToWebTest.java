/*
 * Checks that each screen-library setting changes the server or capture behaviour, working the
 * settings screen through its views and probing the server over loopback HTTP and a raw socket.
 * Each test starts afresh with ScreenHost.start and ends with ScreenHost.stop. The settings screen
 * is opened lazily once per test and cached in mSettings. Options set before startStreaming shape
 * that capture; port, page and timeout options are checked without streaming at all.
 */
package com.brabevel.screentoweblibrary;

import static com.brabevel.screentoweblibrary.ScreenHost.frame;
import static com.brabevel.screentoweblibrary.ScreenHost.get;
import static com.brabevel.screentoweblibrary.ScreenHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brabevel.screentoweblibrary.Core.ScreenSDK;
import com.brabevel.screentoweblibrary.SDK.ScreenSettingsActivity;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.ixbenex.xiaadbtool.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenHost.Capture.class, ScreenHost.Frame.class})
public class ScreenToWebTest {
    private View mSettings;

    @Before
    public void setUp() throws Exception {
        ScreenHost.start();
    }

    @After
    public void tearDown() throws Exception {
        ScreenHost.stop();
    }

    /** The settings screen, opened once from the main screen's title-bar menu. */
    private View settings(int id) {
        // JUnit makes a new instance for each test, so this opens the settings screen once per
        // test. The title bar's last child is the view that opens it.
        if (mSettings == null) {
            TitleBarView bar = ScreenHost.main.get().findViewById(R.id.id_title_bar);
            bar.getChildAt(bar.getChildCount() - 1).performClick();
            // The settings activity is built from its recorded intent, and only its decor view is
            // kept for lookups.
            mSettings = Robolectric.buildActivity(ScreenSettingsActivity.class, shadowOf(TestDevice.app()).getNextStartedActivity())
                    .setup().get().getWindow().getDecorView();
        }
        return mSettings.findViewById(id);
    }

    private void tap(int id) {
        settings(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean isJpeg(byte[] data) throws Exception {
        // ImageIO.read returns null for data it cannot decode, so a false result means the bytes
        // are no readable image.
        return ImageIO.read(new ByteArrayInputStream(data)) != null;
    }

    /** A frame that the capture made after this call. */
    private static byte[] newFrame() throws Exception {
        try (InputStream in = open("/stream.mjpeg").getInputStream()) {
            frame(in);
            // The first part may have been encoded before this call, so it is skipped and the
            // second part from the same connection is returned.
            return frame(in);
        }
    }

    /** A JPEG's first quantisation value: larger at lower quality. */
    private static int quant(byte[] jpeg) {
        int i = 0;
        while ((jpeg[i] & 0xff) != 0xff || (jpeg[i + 1] & 0xff) != 0xdb) i++;
        // The scan finds the DQT marker FF DB, which is followed by a 2-byte length and a
        // precision/table byte, so i+5 is the first table value: FF DB 00 43 00 08 gives 8. Data
        // with no DQT runs past the array and throws ArrayIndexOutOfBoundsException.
        return jpeg[i + 5] & 0xff;
    }

    private static boolean wentHome() {
        boolean home = false;
        // Drains every recorded started-activity intent, so a later call sees only starts made
        // after this one. It returns true if any of them had CATEGORY_HOME.
        for (Intent i; (i = shadowOf(TestDevice.app()).getNextStartedActivity()) != null; ) {
            home |= i.hasCategory(Intent.CATEGORY_HOME);
        }
        return home;
    }

    private static boolean screenOffStops() {
        TestDevice.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The main looper is idled so any receiver for the broadcast has run before the streaming
        // state is read.
        ShadowLooper.idleMainLooper();
        return !ScreenSDK.getInstance().isStreaming();
    }

    @Test
    public void pinGuardsPageAndStream() throws Exception {
        tap(R.id.id_check_password);
        // The PIN option opens an edit dialog, and the PIN is set before streaming starts.
        ScreenHost.type("4321");
        ScreenHost.startStreaming();
        // With no pin the page asks for one, a wrong pin gets an error page, and the stream
        // answers 403.
        assertTrue(get("/").contains("请输入连接密码"));
        assertTrue(get("/?pin=1111").contains("密码错误"));
        assertEquals(403, open("/stream.mjpeg?pin=1111").getResponseCode());
        // The right pin is carried into the img src, so the browser's stream request passes the
        // same check.
        assertTrue(get("/?pin=4321").contains("src=\"/stream.mjpeg?pin=4321\""));
        try (InputStream in = open("/stream.mjpeg?pin=4321").getInputStream()) {
            assertTrue(isJpeg(frame(in)));
        }
    }

    @Test
    public void clientCountShowsOnTheMainScreen() throws Exception {
        ScreenHost.startStreaming();
        TextView count = ScreenHost.main.get().findViewById(R.id.tv_connect);
        HttpURLConnection browser = open("/stream.mjpeg");
        // The browser counts as a client once a frame has arrived. The test relies on pause and
        // resume to refresh the count text.
        frame(browser.getInputStream());
        ScreenHost.main.pause().resume();
        assertEquals("已连接的浏览器：1", count.getText().toString());
        browser.disconnect();
        // disconnect closes the socket, and the server notices on its own time, so the test polls
        // for up to 5000 ms and resumes the screen each time.
        assertTrue(TestDevice.idleUntil(() -> {
            ScreenHost.main.pause().resume();
            return count.getText().toString().equals("已连接的浏览器：0");
        }, 5000));
    }

    @Test
    public void portInUseIsToldAndAnotherPortServes() throws Exception {
        // Holds a loopback port open, so choosing it must fail with a message naming the port and
        // must disable the toggle.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            tap(R.id.id_server_port);
            ScreenHost.type(taken.getLocalPort() + "");
            assertEquals("端口" + taken.getLocalPort() + "已被占用，请在设置中更换端口", ShadowToast.getTextOfLatestToast());
            assertFalse(ScreenSDK.getInstance().getToggleButtonEnabled());
        }
        tap(R.id.id_server_port);
        // ScreenHost.port is updated as well, because open and get always build URLs from it.
        ScreenHost.port = ScreenHost.freePort();
        ScreenHost.type(ScreenHost.port + "");
        assertTrue(get("/").contains("<img"));
        assertTrue(ScreenSDK.getInstance().getToggleButtonEnabled());
    }

    @Test
    public void pageSettingsTakeEffect() throws Exception {
        tap(R.id.id_server_bg_color);
        ArrayList<View> swatch = new ArrayList<>();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()
                .findViewsWithText(swatch, "#F44336", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatch.get(0).performClick();
        assertTrue(get("/").contains("background:#F44336"));

        assertTrue(get("/").contains("c.src='/check.mjpeg'"));
        // By default the page loads /check.mjpeg, which serves a JPEG part of its own; unticking
        // the option removes it from the page.
        assertTrue(isJpeg(frame(open("/check.mjpeg").getInputStream())));
        tap(R.id.id_check_mjpeg);
        assertFalse(get("/").contains("check.mjpeg"));

        tap(R.id.id_server_time_out);
        // The timeout is set to 300.
        ScreenHost.type("300");
        try (Socket idle = new Socket("127.0.0.1", ScreenHost.port)) {
            idle.setSoTimeout(2500);
            long start = System.currentTimeMillis();
            // An idle connection that sends nothing must be closed by the server, with read
            // returning -1, in under 2000 ms. The 2500 ms socket timeout makes a missing close
            // fail with SocketTimeoutException instead of hanging.
            assertEquals(-1, idle.getInputStream().read());
            assertTrue(System.currentTimeMillis() - start < 2000);
        }
    }

    @Test
    public void jpegSizeAndQualityTakeEffect() throws Exception {
        ((SeekBar) settings(R.id.seekbar_size)).setProgress(25);
        ((SeekBar) settings(R.id.seekbar_quality)).setProgress(90);
        ScreenHost.startStreaming();
        byte[] fine = newFrame();
        int screenWidth = TestDevice.app().getResources().getDisplayMetrics().widthPixels;
        // Size progress 25 gives a frame a quarter of the screen width; quality 90 gives the fine
        // baseline.
        assertEquals(screenWidth / 4, ImageIO.read(new ByteArrayInputStream(fine)).getWidth());
        ((SeekBar) settings(R.id.seekbar_quality)).setProgress(10);
        // Lowering quality while streaming must raise the first quantisation value of a frame
        // encoded afterwards.
        assertTrue(quant(newFrame()) > quant(fine));
    }

    @Test
    public void autoBackAndAutoStopTakeEffect() throws Exception {
        ScreenHost.startStreaming();
        // By default, starting sharing sends the user home, and screen off does not stop sharing
        // until auto stop is ticked.
        assertTrue(wentHome());
        assertFalse(screenOffStops());
        tap(R.id.id_check_auto_stop);
        assertTrue(screenOffStops());

        tap(R.id.id_check_auto_back);
        // After auto back is turned off, the drain clears earlier intents, so the check below sees
        // only starts from the new session.
        wentHome();
        ScreenHost.startStreaming();
        assertTrue(ScreenSDK.getInstance().isStreaming());
        assertFalse(wentHome());
    }

    @Test
    public void unreadableFrameFormatStopsSharingWithAMessage() throws Exception {
        // Frame now reports YUV_420_888, so the library must stop on its own within 5000 ms and
        // show the error dialog.
        ScreenHost.format = ImageFormat.YUV_420_888;
        ScreenHost.startStreaming();
        assertTrue(TestDevice.idleUntil(() -> !ScreenSDK.getInstance().isStreaming(), 5000));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("投屏出错", dialog.getTitle().toString());
        assertEquals("无法识别此设备的屏幕画面格式，投屏已停止。", dialog.getMessage().toString());
    }
}
