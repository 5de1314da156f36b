/*
 * Keeps a NanoHTTPD server on the stored port and, while streaming, mirrors the screen through a
 * MediaProjection into an ImageReader. Each image becomes a scaled JPEG that every open MJPEG
 * response sends. STREAMING_START and STREAMING_STOP messages arrive on the main thread and start
 * or stop the capture; the projection's own stop, and screen-off with auto-stop on, post
 * STREAMING_STOP. Frames are made on a capture HandlerThread and read on server threads, and the
 * two meet at mFrameLock: publishFrame replaces the latest JPEG, bumps its id and wakes waiters.
 * setMediaProjection must be called before STREAMING_START, or capture does not start.
 */
package com.brabevel.screentoweblibrary.Core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.brabevel.screentoweblibrary.SDK.YYScreenToWebSDK;
import com.brabevel.screentoweblibrary.data.AppData;
import com.brabevel.screentoweblibrary.data.BusMessages;
import com.brabevel.screentoweblibrary.data.ScreenData;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import fi.iki.elonen.NanoHTTPD;

/**
 * Runs the HTTP server on ScreenData's port; between STREAMING_START and STREAMING_STOP it
 * captures the MediaProjection into JPEG frames that every browser receives as MJPEG.
 */
public class ForegroundService extends Service {
    private static final String TAG = "ForegroundService";
    /**
     * Must match the boundary named in MIME_MJPEG, because part() writes "--" plus this string
     * before each frame.
     */
    private static final String BOUNDARY = "ScreenToWebFrame";
    private static final String MIME_MJPEG = "multipart/x-mixed-replace; boundary=" + BOUNDARY;

    /**
     * Set in onCreate and cleared in onDestroy, so the static helpers act on the live instance or
     * do nothing.
     */
    private static ForegroundService sService;
    /**
     * startCapture does nothing while this is null, and stopCapture stops and clears it, so each
     * capture run needs a new projection handed in.
     */
    private static MediaProjection sMediaProjection;

    private AppData mAppData;
    private MediaProjectionManager mProjectionManager;
    /**
     * Volatile because FrameStream reads it on server threads; once it is null or another server,
     * the streams of the old server end.
     */
    private volatile HttpServer mHttpServer;
    /**
     * Port and timeout of the last start attempt, 0 before the first; startHttpServer compares
     * against them to skip restarts.
     */
    private int mServerPort;
    private int mServerTimeOut;
    private HandlerThread mCaptureThread;
    /**
     * Volatile because readImage on the capture thread compares its reader with this field, to
     * drop images that arrive after stopCapture cleared it.
     */
    private volatile ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;
    // The latest JPEG (null while not capturing) and its number; streams wait for a newer one.
    private final Object mFrameLock = new Object();
    private byte[] mFrame;
    /**
     * Grows on every publishFrame, including the null frame at stop, so it only marks a change;
     * each stream compares it with the id it last sent.
     */
    private long mFrameId;
    /**
     * Count of open FrameStreams, changed under mFrameLock and reported to ScreenSDK.
     */
    private int mClients;

    /**
     * Registered in startCapture on the capture handler. When the system ends the projection, it
     * goes through STREAMING_STOP so the main thread tears capture down as for a user stop.
     */
    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            EventBus.getDefault().post(new BusMessages(BusMessages.MESSAGE_ACTION_STREAMING_STOP));
        }
    };

    private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops only when the auto-stop setting is on and a capture is running; otherwise
            // screen-off is ignored.
            if (ScreenData.getAutoStop(context) && mAppData.isStreamRunning()) {
                EventBus.getDefault().post(new BusMessages(BusMessages.MESSAGE_ACTION_STREAMING_STOP));
            }
        }
    };

    // ScreenData keeps every setting in "DataUtil_1": a changed port or timeout restarts the server.
    private final SharedPreferences.OnSharedPreferenceChangeListener mSettingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Runs for any key change. startHttpServer returns at once unless port or timeout
            // differ, while updateState always republishes PIN, size and address to ScreenSDK.
            startHttpServer();
            updateState();
        }
    };

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ForegroundService.class);
    }

    public static MediaProjectionManager getProjectionManager() {
        // Null until the service has been created, and again after it is destroyed.
        return sService == null ? null : sService.mProjectionManager;
    }

    public static void setMediaProjection(MediaProjection mediaProjection) {
        sMediaProjection = mediaProjection;
    }

    public static void stopService() {
        if (sService != null) {
            sService.stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sService = this;
        mAppData = YYScreenToWebSDK.getInstance().getAppData();
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Registered before the server starts, so STREAMING messages posted from now on reach
        // onMessageEvent.
        EventBus.getDefault().register(this);
        registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        getSharedPreferences("DataUtil_1", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(mSettingsListener);
        startHttpServer();
        updateState();
    }

    // Not restarted by the system: it runs only after YYScreenToWebSDK.start has made AppData.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Capture stops first, then the server; stopping the server wakes any FrameStream, which
        // then sees mHttpServer changed and ends.
        stopCapture();
        stopHttpServer();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mScreenOffReceiver);
        getSharedPreferences("DataUtil_1", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(mSettingsListener);
        sService = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onMessageEvent(BusMessages busMessage) {
        // Other messages, such as the status posts, are ignored here.
        switch (busMessage.getMessage()) {
            case BusMessages.MESSAGE_ACTION_STREAMING_START:
                startCapture();
                break;
            case BusMessages.MESSAGE_ACTION_STREAMING_STOP:
                stopCapture();
                break;
        }
    }

    private void updateState() {
        ScreenSDK sdk = ScreenSDK.getInstance();
        DisplayMetrics metrics = getMetrics();
        sdk.setWiFiConnected(mAppData.isWiFiConnected());
        sdk.setServerAddress(mAppData.getServerAddress());
        sdk.setPinEnabled(ScreenData.getCheckPassword(this));
        sdk.setStreamPin(ScreenData.getConnectPassword(this));
        // JpegSize is a percent (see readImage), and integer division turns it into tenths: 75
        // gives 7, 5 gives 0.
        sdk.setResizeFactor(ScreenData.getJpegSize(this) / 10);
        sdk.setScreenSize(new Point(metrics.widthPixels, metrics.heightPixels));
    }

    private DisplayMetrics getMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * (Re)starts the server unless the stored port and timeout are those of the last start.
     */
    private void startHttpServer() {
        int port = ScreenData.getServerPort(this);
        int timeOut = ScreenData.getServerTimeOut(this);
        // Equal values mean there is nothing to change, and a running server is left as it is.
        if (mServerPort == port && mServerTimeOut == timeOut) {
            return;
        }
        // The old server stops, waking its streams, before the new one binds, so the new one can
        // take the same port.
        stopHttpServer();
        mServerPort = port;
        mServerTimeOut = timeOut;
        mHttpServer = new HttpServer(mAppData.getIpAddress(), port);
        try {
            mHttpServer.start(timeOut, false);
            // Sticky posts let a screen that registers later still read the last server status.
            EventBus.getDefault().postSticky(new BusMessages(BusMessages.MESSAGE_STATUS_HTTP_OK));
        } catch (IOException e) {
            Log.d(TAG, "startHttpServer " + e);
            // Cleared so stopHttpServer skips it and FrameStream treats the server as gone.
            mHttpServer = null;
            EventBus.getDefault().postSticky(new BusMessages(BusMessages.MESSAGE_STATUS_HTTP_ERROR_PORT_IN_USE));
            ToastUtil.err("端口" + port + "已被占用，请在设置中更换端口");
        }
    }

    private void stopHttpServer() {
        if (mHttpServer != null) {
            mHttpServer.stop();
            mHttpServer = null;
        }
        // Wakes FrameStreams blocked in read, so they notice mHttpServer changed and return end of
        // stream.
        synchronized (mFrameLock) {
            mFrameLock.notifyAll();
        }
    }

    private void startCapture() {
        // Needs a projection and no capture already running, so a second START does nothing.
        if (sMediaProjection == null || mVirtualDisplay != null) {
            return;
        }
        DisplayMetrics metrics = getMetrics();
        mCaptureThread = new HandlerThread("ScreenCapture");
        mCaptureThread.start();
        // Image callbacks, the projection callback and the virtual display all run on this one
        // thread, so readImage calls never overlap.
        Handler handler = new Handler(mCaptureThread.getLooper());
        // At least 2 images, so acquireLatestImage in readImage can skip to the newest one.
        mImageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                readImage(reader);
            }
        }, handler);
        sMediaProjection.registerCallback(mProjectionCallback, handler);
        // Mirrors at full real resolution and density; scaling to the chosen size happens per
        // frame in readImage.
        mVirtualDisplay = sMediaProjection.createVirtualDisplay("ScreenToWeb", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, handler);
        setStreaming(true);
        // With auto-back on and the app's screen running, the device goes to the home screen as
        // capture starts.
        if (ScreenData.getAutoBack(this) && mAppData.isActivityRunning()) {
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void stopCapture() {
        // Without a virtual display there is no capture to stop, so repeated STOP messages
        // (projection callback plus user stop) end here.
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        mVirtualDisplay = null;
        if (sMediaProjection != null) {
            // Unregistered before stop(), so stopping here does not post one more STREAMING_STOP
            // through the callback.
            sMediaProjection.unregisterCallback(mProjectionCallback);
            sMediaProjection.stop();
            sMediaProjection = null;
        }
        // Closed on the capture thread, after any frame that it is reading.
        final ImageReader imageReader = mImageReader;
        // Cleared before the close is queued, so readImage, seeing that its reader is no longer
        // mImageReader, acquires nothing more.
        mImageReader = null;
        new Handler(mCaptureThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                imageReader.close();
            }
        });
        // quitSafely still runs messages already queued, so the posted close happens before the
        // looper ends.
        mCaptureThread.quitSafely();
        setStreaming(false);
        stopService(new Intent(this, RecordStreamService.class));
    }

    private void setStreaming(boolean streaming) {
        mAppData.setStreamRunning(streaming);
        ScreenSDK.getInstance().setStreaming(streaming);
        // Streams wait while mFrame is null, so a stopped capture pauses them instead of ending
        // them; they stay open until the server stops.
        if (!streaming) {
            publishFrame(null);
        }
    }

    private void publishFrame(byte[] jpeg) {
        synchronized (mFrameLock) {
            mFrame = jpeg;
            mFrameId++;
            mFrameLock.notifyAll();
        }
    }

    private void readImage(ImageReader reader) {
        // Gives nothing when the reader is no longer the current one or no image is ready.
        Image image = reader == mImageReader ? reader.acquireLatestImage() : null;
        if (image == null) {
            return;
        }
        try {
            if (image.getFormat() != PixelFormat.RGBA_8888) {
                // Removing the listener stops further attempts, and the sticky error tells the
                // screens that frames cannot be made.
                reader.setOnImageAvailableListener(null, null);
                EventBus.getDefault().postSticky(new BusMessages(BusMessages.MESSAGE_STATUS_IMAGE_GENERATOR_ERROR));
                return;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane plane = image.getPlanes()[0];
            // Rows may be padded beyond the width: read whole rows, then crop.
            Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(plane.getBuffer());
            // JpegSize is a percent, at least 1. For example, 1080x2340 at 50 gives 540x1170, and
            // each side is kept at least 1 pixel.
            int size = Math.max(ScreenData.getJpegSize(this), 1);
            Bitmap frame = Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, 0, 0, width, height),
                    Math.max(width * size / 100, 1), Math.max(height * size / 100, 1), true);
            // Encoding runs on the capture thread, so JPEG work never blocks the main thread or
            // the streams.
            publishFrame(toJpeg(frame, ScreenData.getJpegQuality(this)));
        } finally {
            // Closing frees the reader's slot; without it, the reader's 2 images stay held and no
            // more images are delivered.
            image.close();
        }
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static byte[] part(byte[] jpeg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One multipart part: the boundary line, headers with the exact length, a blank line, the
        // JPEG bytes, then CRLF.
        byte[] head = ("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes();
        out.write(head, 0, head.length);
        out.write(jpeg, 0, jpeg.length);
        out.write('\r');
        out.write('\n');
        return out.toByteArray();
    }

    private void changeClients(int change) {
        // Locked, so counts changed at the same time from several server threads do not
        // interleave.
        synchronized (mFrameLock) {
            mClients += change;
            ScreenSDK.getInstance().setClients(mClients);
        }
    }

    /**
     * Without a valid PIN it serves a form that reloads "/" with ?pin=; with one, it embeds the
     * stream and passes the PIN on, URL-encoded, so /stream.mjpeg accepts it too. A null pin means
     * no PIN was sent; a non-null one here was wrong.
     */
    private String page(String pin, boolean pinOk) throws UnsupportedEncodingException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>投屏</title></head>"
                + "<body style=\"margin:0;text-align:center;color:#fff;background:").append(ScreenData.getBgColor(this)).append("\">");
        if (!pinOk) {
            html.append("<form action=\"/\"><p>").append(pin == null ? "请输入连接密码" : "密码错误，请重新输入")
                    .append("</p><input name=\"pin\" type=\"password\"><button type=\"submit\">连接</button></form>");
        } else {
            html.append("<img id=\"stream\" style=\"max-width:100%;max-height:100vh\" src=\"/stream.mjpeg")
                    .append(pin == null ? "" : "?pin=" + URLEncoder.encode(pin, "UTF-8")).append("\">");
            if (ScreenData.getCheckMjpeg(this)) {
                // A one-frame MJPEG that only a browser able to show MJPEG loads.
                html.append("<p id=\"nomjpeg\" style=\"display:none\">此浏览器无法显示MJPEG画面，请换用Chrome、Firefox或Safari</p>"
                        + "<script>var c=new Image();c.onerror=function(){document.getElementById('nomjpeg').style.display='block';};"
                        + "c.src='/check.mjpeg';</script>");
            }
        }
        return html.append("</body></html>").toString();
    }

    private class HttpServer extends NanoHTTPD {

        HttpServer(String hostname, int port) {
            super(hostname, port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            String pin = session.getParms().get("pin");
            // True when the PIN check is off, whatever pin is; otherwise the stored password must
            // equal the query value, and a missing pin (null) never does.
            boolean pinOk = !ScreenData.getCheckPassword(ForegroundService.this)
                    || ScreenData.getConnectPassword(ForegroundService.this).equals(pin);
            try {
                switch (session.getUri()) {
                    case "/":
                        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page(pin, pinOk));
                    case "/stream.mjpeg":
                        if (pinOk) {
                            // Chunked, since the body has no set end; FrameStream blocks until
                            // frames come.
                            return newChunkedResponse(Response.Status.OK, MIME_MJPEG, new FrameStream(this));
                        }
                        return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "连接密码错误");
                    case "/check.mjpeg":
                        // An 8x8 frame as a single MJPEG part, sent with its known length so the
                        // page's test image loads or fails at once.
                        byte[] check = part(toJpeg(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 50));
                        return newFixedLengthResponse(Response.Status.OK, MIME_MJPEG, new ByteArrayInputStream(check), check.length);
                }
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "serve " + e);
            }
            // Unknown paths and the rare encoding failure both end here.
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }

    /**
     * One browser's MJPEG body: each newer frame as a multipart part, until the server stops.
     */
    private class FrameStream extends InputStream {
        /**
         * The server that made this stream; once mHttpServer is another one or null, the stream
         * ends.
         */
        private final HttpServer mServer;
        /**
         * Starts at 0, so the first read takes a frame that is already published, whose id is at
         * least 1.
         */
        private long mSentId;
        /**
         * Empty at start, so the first read fetches a frame.
         */
        private byte[] mPart = new byte[0];
        private int mPos;
        private boolean mClosed;

        FrameStream(HttpServer server) {
            mServer = server;
            // Counted on creation; close undoes it once, guarded by mClosed, so a second close
            // does not count twice.
            changeClients(1);
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            // Masks the byte to 0-255, so a byte of 0xFF is not mistaken for end of stream (-1).
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // A new frame is fetched only after the current part is fully copied out, so a part is
            // never cut off.
            if (mPos == mPart.length) {
                byte[] jpeg;
                synchronized (mFrameLock) {
                    try {
                        // Waits while its server is current and there is no frame, or only the one
                        // already sent; publishFrame or stopHttpServer wakes it. Frames published
                        // between reads are skipped, so only the newest is sent.
                        while (mServer == mHttpServer && (mFrame == null || mFrameId == mSentId)) {
                            mFrameLock.wait();
                        }
                    } catch (InterruptedException e) {
                        // Thread interruption becomes an I/O error, which ends this response.
                        throw new InterruptedIOException();
                    }
                    if (mServer != mHttpServer) {
                        // -1 ends the chunked body.
                        return -1;
                    }
                    jpeg = mFrame;
                    mSentId = mFrameId;
                }
                mPart = part(jpeg);
                mPos = 0;
            }
            // Copies as much as fits. For example, a 30,000-byte part read with length 8,192 takes
            // four reads: three of 8,192 and one of 5,424.
            int count = Math.min(length, mPart.length - mPos);
            System.arraycopy(mPart, mPos, buffer, offset, count);
            mPos += count;
            return count;
        }

        @Override
        public void close() {
            if (!mClosed) {
                mClosed = true;
                changeClients(-1);
            }
        }
    }
}
