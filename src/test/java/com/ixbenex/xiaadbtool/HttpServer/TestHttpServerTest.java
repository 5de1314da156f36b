/*
 * Drives the app's HTTP server end to end. setUp boots the app through TestDevice.start on a newly
 * chosen port and points DevSDK at the address it returns. Each test then sends real GET requests
 * from a background thread while the main looper is pumped. Replies are checked either raw, as the
 * {status, body} pair from TestDevice.http, or after parsing the body as HttResBean JSON. Side
 * effects such as started intents are read from Robolectric's shadow of the application. tearDown
 * closes the send screen and stops the TestHttpServer instance.
 */
package com.ixbenex.xiaadbtool.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ixbenex.xiaadbtool.TestDevice.http;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.google.gson.Gson;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.AD.OnBasicListener;
import com.ixbenex.xiaadbtool.Activity.Demo2MainActivityResponJson;
import com.ixbenex.xiaadbtool.Bean.HttResBean;
import com.ixbenex.xiaadbtool.Bean.SQL.ConnectBean;
import com.ixbenex.xiaadbtool.Dev.DevSDK;
import com.ixbenex.xiaadbtool.TestDevice;
import com.ixbenex.xiaadbtool.Util.DataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The server as the app runs it, on 127.0.0.1: the endpoints that the receive side's tests do not
 * reach (transfer, install, uninstall, the demo screen) and the failure replies.
 */
@RunWith(RobolectricTestRunner.class)
public class TestHttpServerTest {
    private String mHost;
    private File mRoot;

    @Before
    public void setUp() throws Exception {
        // A free port, kept as the settings screen keeps it, so parallel runs do not meet.
        try (ServerSocket free = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port. The probe socket closes at the end of the
            // try, which leaves that number free for the app's server to bind.
            DataUtil.setHttpPort(TestDevice.app(), free.getLocalPort());
        }
        // The cached address is cleared before start(), so the address it returns is not one kept
        // from an earlier test in the same JVM.
        SearchSDK.getInstance().clearCachedAddress();
        mHost = TestDevice.start();
        // The host itself is the assertion message, so a failure shows which address came back. It
        // can only be loopback because TestDevice.wifi gives the Wi-Fi the loopback address.
        assertTrue(mHost, mHost.startsWith("http://127.0.0.1:"));
        // DevSDK's client calls in badRequestsGetFailureReplies build on this field, so they reach
        // the same server the raw requests do.
        DevSDK.mIp = mHost;
        mRoot = Environment.getExternalStorageDirectory();
    }

    // The send screen is closed so that it leaves the network events to later tests.
    @After
    public void tearDown() {
        TestDevice.send.pause().stop().destroy();
        TestHttpServer.getInstance().stop();
    }

    @Test
    public void transferListsTheFolderAndInstallPromptsOpen() throws Exception {
        // The APK is placed in the folder that /transfer lists. Page numbers start at 1 here,
        // while page 0 is expected to fail below.
        File apk = new File(SearchSDK.BaseFolder, "game.apk");
        SearchSDK.BaseFolder.mkdirs();
        Files.write(apk.toPath(), "apk bytes".getBytes());
        HttResBean res = json(mHost + "/transfer?pagenum=1&pagesize=20");
        // The object list is turned back into JSON and searched for the absolute path, so the
        // check does not depend on the list's element type.
        assertTrue(new Gson().toJson(res.getData().getObjectList()).contains(apk.getAbsolutePath()));

        File onStorage = TestDevice.file("Download/game.apk", "apk bytes".getBytes());
        // The install request names a real file under external storage. The reply body must hold
        // the success text, and the server must have started an ACTION_VIEW intent with the APK
        // MIME type.
        Object[] prompt = http(mHost + "/installapk?realpath=" + onStorage.getAbsolutePath());
        assertTrue(new String((byte[]) prompt[1]).contains("成功"));
        // getNextStartedActivity removes the intent it returns, so the later call sees the
        // uninstall intent and not this install one.
        Intent intent = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());

        String pkg = MyApp.getContext().getPackageName();
        // The app's own package name is used, so the uninstall request names a package known to
        // the test's package manager.
        assertTrue(new String((byte[]) http(mHost + "/uninstall/me?packname=" + pkg)[1]).contains("成功"));
        intent = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:" + pkg, intent.getDataString());
    }

    @Test
    public void demoScreenStartsTheSharedServer() throws Exception {
        // The server from setUp is stopped first, so the isRunning assertion proves that building
        // the demo activity starts it again.
        TestHttpServer.getInstance().stop();
        Robolectric.buildActivity(Demo2MainActivityResponJson.class).setup();
        assertTrue(TestHttpServer.getInstance().isRunning());
        // The /connect reply must report the same address that setUp received from the send
        // screen.
        assertEquals(mHost, new Gson().fromJson(new String((byte[]) http(mHost + "/connect")[1], "UTF-8"), ConnectBean.class).getIp());
    }

    @Test
    public void badRequestsGetFailureReplies() throws Exception {
        // Points at a file that is never created, so every call below that uses it has no target.
        String missing = new File(mRoot, "nope").getAbsolutePath();
        assertFalse(json(mHost + "/images?pagenum=0&pagesize=20").isSuccess());
        assertFalse(json(mHost + "/apps").isSuccess());
        assertFalse(json(mHost + "/sdfolder?realpath=" + missing).isSuccess());
        assertEquals(404, http(mHost + "/files/nope?realpath=" + missing)[0]);
        assertEquals(404, http(mHost + "/nothing")[0]);
        // The uninstall request has no packname, so its reply must not contain the success text.
        assertFalse(new String((byte[]) http(mHost + "/uninstall/x")[1]).contains("成功"));
        assertTrue(new String((byte[]) http(mHost + "/setpaste")[1]).contains("失败"));
        // DevSDK replies through a callback. basic() turns that into "ok|message", so each failure
        // text is compared as one string.
        assertEquals("false|删除失败：文件不存在", basic(cb -> DevSDK.getInstance().delFile(mHost + "/del/nope?realpath=" + missing, cb)));
        assertEquals("false|删除失败：文件夹不存在", basic(cb -> DevSDK.getInstance().delFolder(missing, cb)));
        assertEquals("false|新建失败：参数错误", basic(cb -> DevSDK.getInstance().newFolder(missing, "a", cb)));
        assertEquals("false|上传失败！", basic(cb -> DevSDK.getInstance().uploadFile(missing, missing, cb)));
    }

    // Runs a DevSDK call with a basic callback: "success|message".
    private static String basic(Consumer<OnBasicListener> call) throws Exception {
        AtomicReference<String> got = new AtomicReference<>();
        // The callback may run on another thread; the AtomicReference makes the value it sets
        // visible to the thread polling in await.
        call.accept((ok, msg) -> got.set(ok + "|" + msg));
        return await(got::get);
    }

    private static <T> T await(Supplier<T> value) throws Exception {
        // Polls through idleUntil, which runs the main looper on each pass, so callbacks posted to
        // the main thread get delivered. A null value counts as no reply yet, and after 20 seconds
        // the test fails with "no reply".
        assertTrue("no reply", TestDevice.idleUntil(() -> value.get() != null, 20000));
        return value.get();
    }

    private static HttResBean json(String url) throws Exception {
        // The body is decoded as UTF-8 before Gson parses it. A reply that is not JSON makes this
        // throw instead of returning a failed bean.
        return new Gson().fromJson(new String((byte[]) http(url)[1], "UTF-8"), HttResBean.class);
    }
}
