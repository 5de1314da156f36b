/*
 * Drives the screen library end to end the way a host app, a user and the system would, holding
 * the shared controllers, port and colours in static fields. The order is start, then optionally
 * startStreaming, then stop after each test. stop tears down what the other two built and resets
 * record and format for the next test. Robolectric only records the services and activities the
 * library starts, so each one is built by hand from its recorded intent. The HTTP helpers read the
 * page and parse MJPEG parts from loopback, and the two shadow classes supply the projection and
 * the image contents.
 */
package com.brabevel.screentoweblibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brabevel.screentoweblibrary.Core.ForegroundService;
import com.brabevel.screentoweblibrary.Core.RecordStreamService;
import com.brabevel.screentoweblibrary.Core.ScreenSDK;
import com.brabevel.screentoweblibrary.SDK.ScreenMainActivity;
import com.brabevel.screentoweblibrary.SDK.YYScreenToWebSDK;
import com.brabevel.screentoweblibrary.data.ScreenData;
import com.ixbenex.xiaadbtool.TestDevice;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * The host app, the user and the phone's screen for the screen library's runs. The screen
 * stand-in: the projection posts a frame to the ImageReader's surface every 50 ms, and each frame
 * holds the screen's pixels (left half `left`, right half `right`) in rows padded by 8 pixels.
 */
public final class ScreenHost {
    public static ActivityController<ScreenMainActivity> main;
    public static ServiceController<ForegroundService> service;
    public static ServiceController<RecordStreamService> record;
    public static int port;
    /**
     * These are volatile because test threads change them while other threads call the Frame
     * shadow and read them.
     */
    public static volatile int left = Color.RED, right = Color.BLUE, format = PixelFormat.RGBA_8888;

    /** The host calls start(context); the system runs the service and the main screen. */
    public static void start() throws IOException {
        TestDevice.wifi(true);
        port = freePort();
        // The free port is stored in the library's settings before start, so the server binds
        // there.
        ScreenData.setServerPort(TestDevice.app(), port);
        YYScreenToWebSDK.getInstance().start(TestDevice.app());
        // The service is built from the next recorded started-service intent and given start flags
        // 0 and start id 1.
        service = Robolectric.buildService(ForegroundService.class, shadowOf(TestDevice.app()).getNextStartedService()).create().startCommand(0, 1);
        // The main screen is built from the activity intent the SDK started, and setup takes it to
        // the resumed state.
        main = Robolectric.buildActivity(ScreenMainActivity.class, shadowOf(TestDevice.app()).getNextStartedActivity()).setup();
    }

    public static int freePort() throws IOException {
        // Port 0 lets the OS choose a port on loopback with a backlog of 1. try-with-resources
        // closes the socket, so the port is released before its number is returned.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** The user presses start and allows the capture; the system runs RecordStreamService. */
    public static void startStreaming() {
        main.get().findViewById(R.id.bt_start).performClick();
        // The start button asks for capture consent with startActivityForResult. That intent is
        // read back so the result can be delivered to it.
        Intent consent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        Binder token = new Binder();
        // attachInterface makes queryLocalInterface on this binder return the default
        // IMediaProjection, so the token in the result extra resolves in-process.
        token.attachInterface(new IMediaProjection.Default(), IMediaProjection.Stub.DESCRIPTOR);
        shadowOf(main.get()).receiveResult(consent, Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token));
        // A recording service left from an earlier call in the same test is destroyed first, so
        // only one is alive.
        if (record != null) record.destroy();
        record = Robolectric.buildService(RecordStreamService.class, shadowOf(TestDevice.app()).getNextStartedService()).create().startCommand(0, 1);
        // Main-thread work posted while streaming starts is run, so the streaming state is settled
        // when this returns.
        ShadowLooper.idleMainLooper();
    }

    public static void stop() throws InterruptedException {
        // Teardown runs in reverse order of building. record is null when streaming never started
        // in the test.
        main.pause().stop().destroy();
        if (record != null) record.destroy();
        service.destroy();
        // Waits up to 5000 ms for the connected-clients text to end in a count of 0, so browsers
        // from one test do not carry into the next. The boolean result is ignored.
        TestDevice.idleUntil(() -> ScreenSDK.getInstance().getConnectedClientsText().endsWith("：0"), 5000);
        // Sticky events stay in the process-wide default EventBus between tests, so they are
        // dropped here.
        EventBus.getDefault().removeAllStickyEvents();
        record = null;
        format = PixelFormat.RGBA_8888;
    }

    /** Types text into the edit dialog that is open and confirms it. */
    public static void type(String text) {
        // The dialog's view must have the EditText as its first child, or the cast below fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the confirmed value is applied before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    public static HttpURLConnection open(String path) throws IOException {
        // The URL is always built from ScreenHost.port, so a test that moves the server to another
        // port must update that field too.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // The 5000 ms read timeout makes a stalled response fail the test instead of hanging it.
        c.setReadTimeout(5000);
        return c;
    }

    public static String get(String path) throws IOException {
        try (InputStream in = open(path).getInputStream()) {
            // This reads to the end of the body, so it suits only responses that end. For the
            // stream, use open and frame.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The next JPEG of an MJPEG body. */
    @SuppressWarnings("deprecation")
    public static byte[] frame(InputStream in) throws IOException {
        // DataInputStream.readLine turns each byte into one char up to CR or LF, which is enough
        // for ASCII part headers.
        DataInputStream data = new DataInputStream(in);
        String line;
        while (!(line = data.readLine()).startsWith("Content-Length: ")) ;
        // Skips the line after Content-Length as the blank end of the headers, so that header must
        // be the last one in a part.
        data.readLine();
        // 16 is the length of "Content-Length: ", so a header of Content-Length: 5120 gives a
        // 5120-byte array. If the stream ends before such a header, readLine returns null and the
        // loop throws NullPointerException.
        byte[] jpeg = new byte[Integer.parseInt(line.substring(16))];
        // readFully blocks until every byte arrives, or throws EOFException if the stream ends
        // first.
        data.readFully(jpeg);
        return jpeg;
    }

    @Implements(MediaProjection.class)
    public static class Capture {
        private volatile boolean mRunning;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // mRunning belongs to each shadow instance, so stop ends only the thread started by
            // its own projection.
            mRunning = true;
            Thread screen = new Thread(() -> {
                try {
                    while (mRunning) {
                        // Locking and then posting a blank canvas queues an image on the reader's
                        // surface. Frame supplies that image's format and pixels when the library
                        // reads it.
                        surface.unlockCanvasAndPost(surface.lockCanvas(null));
                        Thread.sleep(50);
                    }
                } catch (InterruptedException ignored) {
                }
            });
            // The thread is a daemon, so one left running never keeps the JVM alive after the
            // tests.
            screen.setDaemon(true);
            screen.start();
            // A virtual display from Robolectric's DisplayManager is returned on the same surface,
            // with flags 0.
            return TestDevice.app().getSystemService(DisplayManager.class).createVirtualDisplay(name, width, height, dpi, surface, 0);
        }

        @Implementation
        protected void stop() {
            mRunning = false;
        }
    }

    /**
     * Shadows the SurfaceImage class, which is not public, by its name; isInAndroidSdk false tells
     * Robolectric it is outside the public SDK.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected int getFormat() {
            // Returns the shared format, so setting ScreenHost.format before startStreaming
            // changes the format the library sees.
            return format;
        }

        @Implementation
        protected Image.Plane[] getPlanes() {
            // For a 100-pixel-wide image the stride is 108: columns 0 to 49 take left, 50 to 99
            // take right, and 100 to 107 are green padding.
            int width = getWidth(), height = getHeight(), stride = width + 8;
            int[] pixels = new int[stride * height];
            for (int i = 0; i < pixels.length; i++) {
                int x = i % stride;
                pixels[i] = x >= width ? Color.GREEN : x < width / 2 ? left : right;
            }
            ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4);
            // The bitmap is stride pixels wide, so each row copies out as stride*4 bytes with the
            // padding inside.
            Bitmap.createBitmap(pixels, stride, height, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(buffer);
            // Rewind, because copyPixelsToBuffer leaves the position at the end and readers must
            // start at byte 0.
            buffer.rewind();
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    // The row stride in bytes includes the 8 padding pixels, so a reader must step
                    // by this value rather than width*4.
                    return stride * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }
    }
}
