/*
 * Fakes the phone around the app under Robolectric: granted permissions, Wi-Fi state, a media
 * index over real files, and a launcher start that follows the splash to the send screen. start()
 * sets up permissions, network and the media provider before it builds any activity. It then keeps
 * the send screen's controller in the static send field so tests can close it later. http() and
 * idleUntil() let a test wait for replies while it keeps running the main looper. Work posted back
 * to the main thread only runs when the test idles it.
 */
package com.ixbenex.xiaadbtool;

import static android.Manifest.permission.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.type.DefaultMimeMapFactory;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixbenex.xiaadbtool.AD.TouTiao.TTSplashActivity;
import com.ixbenex.xiaadbtool.Activity.SendMainActivity;
import com.ixbenex.xiaadbtool.HttpServer.SearchSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import libcore.content.type.MimeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The phone's side for runs on the host: what the system and the user would supply.
 */
public final class TestDevice {
    /** The send screen that start() opened. */
    public static ActivityController<SendMainActivity> send;

    public static Application app() {
        // Tests share this Robolectric application for system services, broadcasts and
        // started-activity checks.
        return RuntimeEnvironment.getApplication();
    }

    /** The user allows storage in the permission dialog. */
    public static void grantStorage() {
        // Grants both the older storage permissions and the per-media read permissions, so
        // whichever set the app checks is granted.
        shadowOf(app()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_MEDIA_IMAGES,
                READ_MEDIA_VIDEO, READ_MEDIA_AUDIO);
    }

    /** Wi-Fi joins (with this machine's loopback address) or drops; the system announces it. */
    public static void wifi(boolean up) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // When Wi-Fi is down, the active network is set to null, so connectivity reports no
        // network at all rather than a disconnected Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Receivers learn of the change only through this broadcast. Idling the main looper
        // delivers it before wifi() returns.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The system's media index, over the files on external storage. */
    public static void mediaStore() {
        // The provider is registered under the MediaStore authority, so the app's media queries
        // through the content resolver reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Writes a real file under external storage. */
    public static File file(String relPath, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), relPath);
        // Missing folders are created first. The mkdirs result is ignored, and an existing file is
        // overwritten.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** Runs the main looper until the condition holds; false after timeoutMs. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // The do/while checks at least once, so a timeout of 0 still idles the looper and tests
        // the condition once.
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            // The pause gives background threads, such as an HTTP request, time to progress
            // between looper passes. With 20000 ms this allows roughly a thousand passes.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** A plain GET off the main thread, as the receive side sends it: {code, body}. */
    public static Object[] http(String url) throws Exception {
        // The request runs on its own thread, so the test thread stays free to idle the main
        // looper while the reply is pending, for any work the server posts there.
        FutureTask<Object[]> task = new FutureTask<>(() -> {
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                // The body bytes are read before try-with-resources closes the Response. The
                // result holds an Integer status at index 0 and a byte[] body at index 1.
                return new Object[]{r.code(), r.body().bytes()};
            }
        });
        new Thread(task).start();
        // On timeout the test fails with the URL. After isDone, get() returns at once or rethrows
        // the request's exception inside an ExecutionException.
        if (!idleUntil(task::isDone, 20000)) throw new AssertionError("no reply: " + url);
        return task.get();
    }

    /**
     * The user taps the launcher icon: the splash runs out and the send screen opens. Returns the
     * address that the send screen serves.
     */
    public static String start() {
        grantStorage();
        wifi(true);
        mediaStore();
        // setup() takes the splash through create, start and resume. Any delayed move onward needs
        // the looper clock advanced below.
        Robolectric.buildActivity(TTSplashActivity.class).setup();
        Intent next = null;
        // Each pass moves the main looper's clock one second, so the splash has up to 30 seconds
        // of simulated time. Started intents for other screens are removed and ignored.
        for (int i = 0; i < 30 && next == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent it = shadowOf(app()).getNextStartedActivity();
            if (it != null && new ComponentName(app(), SendMainActivity.class).equals(it.getComponent())) next = it;
        }
        if (next == null) throw new AssertionError("the splash did not open the send screen");
        // The send screen is built from the captured intent, so it receives whatever extras the
        // splash put there.
        send = Robolectric.buildActivity(SendMainActivity.class, next).setup();
        // Two more simulated seconds let delayed work from the send screen's startup run before
        // the address is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return SearchSDK.getInstance().getServerAddress();
    }

    /** MediaStore stand-in: one row per file under external storage, by the queried kind. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String kind = uri.getPathSegments().get(1);
            String want = kind.equals("images") ? "image/" : kind.equals("video") ? "video/" : kind.equals("audio") ? "audio/" : "";
            // create(null) gives an in-memory database that is closed after the query. Each query
            // therefore rescans external storage from scratch.
            try (SQLiteDatabase db = SQLiteDatabase.create(null)) {
                // Only _id has a type. The duration, album and artist columns are declared but
                // never filled, so they read as null.
                db.execSQL("CREATE TABLE m(_id INTEGER PRIMARY KEY, _data, _display_name, title, title_key,"
                        + " mime_type, _size, duration, album, artist, date_added, date_modified)");
                add(db, Environment.getExternalStorageDirectory(), want);
                // The caller's projection, selection, arguments and sort go straight to SQLite, so
                // they must use these column names.
                try (Cursor c = db.query("m", projection, selection, args, null, null, sort)) {
                    // Rows are copied into a MatrixCursor because the SQLite cursor and database
                    // close when the try blocks end. Integer columns stay Long, and the rest,
                    // including nulls, come through getString.
                    MatrixCursor out = new MatrixCursor(c.getColumnNames());
                    while (c.moveToNext()) {
                        Object[] row = new Object[c.getColumnCount()];
                        for (int i = 0; i < row.length; i++) row[i] = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? c.getLong(i) : c.getString(i);
                        out.addRow(row);
                    }
                    return out;
                }
            }
        }

        private static void add(SQLiteDatabase db, File dir, String want) {
            File[] files = dir.listFiles();
            // listFiles gives null for a folder that cannot be read, and that branch is then
            // skipped.
            if (files == null) return;
            for (File f : files) {
                if (f.isDirectory()) {
                    add(db, f, want);
                    continue;
                }
                String mime = mime(f.getName());
                // Files are kept by MIME prefix. For example, photo.png maps to image/png, which
                // passes the image/ filter used for the images kind.
                if (!mime.startsWith(want)) continue;
                ContentValues v = new ContentValues();
                v.put("_data", f.getAbsolutePath());
                v.put("_display_name", f.getName());
                v.put("title", f.getName());
                v.put("title_key", f.getName().toLowerCase());
                v.put("mime_type", mime);
                v.put("_size", f.length());
                // Dates are stored in seconds since the epoch, as the MediaStore date columns hold
                // them, and not in the milliseconds that lastModified returns.
                v.put("date_added", f.lastModified() / 1000);
                v.put("date_modified", f.lastModified() / 1000);
                db.insert("m", null, v);
            }
        }

        // The system's own extension-to-type map, as the media index uses it.
        private static final MimeMap MIME_MAP = DefaultMimeMapFactory.create();

        private static String mime(String name) {
            // A name without a dot makes lastIndexOf return -1, so the whole name is looked up as
            // the extension. When no type is found, the file counts as application/octet-stream.
            String mime = MIME_MAP.guessMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
            return mime != null ? mime : "application/octet-stream";
        }

        /**
         * Only query does real work. Type lookup, insert, delete and update answer null or 0 and
         * change nothing.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
