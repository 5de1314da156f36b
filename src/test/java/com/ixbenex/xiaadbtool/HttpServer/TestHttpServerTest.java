package com.ixbenex.xiaadbtool.HttpServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.google.gson.Gson;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.AD.OnBasicListener;
import com.ixbenex.xiaadbtool.Activity.Demo2MainActivityResponJson;
import com.ixbenex.xiaadbtool.Bean.HttResBean;
import com.ixbenex.xiaadbtool.Bean.SQL.ApkBean;
import com.ixbenex.xiaadbtool.Bean.SQL.ConnectBean;
import com.ixbenex.xiaadbtool.Bean.SQL.FileBean;
import com.ixbenex.xiaadbtool.Bean.SQL.FileBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.ImageBean;
import com.ixbenex.xiaadbtool.Bean.SQL.ImageBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.MusicBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.VideoBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.ScreenCutBean;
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
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The server as the app runs it, answering DevSDK's own calls and the beans' URLs on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TestHttpServerTest {
    private String mHost;
    private File mRoot;

    @Before
    public void setUp() throws Exception {
        // A free port, kept as the settings screen keeps it, so parallel runs do not meet.
        try (ServerSocket free = new ServerSocket(0)) {
            DataUtil.setHttpPort(TestDevice.app(), free.getLocalPort());
        }
        SearchSDK.getInstance().clearCachedAddress();
        mHost = TestDevice.start();
        assertTrue(mHost, mHost.startsWith("http://127.0.0.1:"));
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
    public void connectDescribesThisDevice() throws Exception {
        AtomicReference<ConnectBean> got = new AtomicReference<>();
        DevSDK.getInstance().connectDev(mHost, (ok, msg, bean) -> got.set(ok ? bean : null));
        ConnectBean bean = await(got::get);
        assertEquals(mHost, bean.getIp());
        assertEquals(mRoot.getAbsolutePath(), bean.getSdPath());
        assertEquals(Build.MODEL, bean.getName());
    }

    @Test
    public void imageMadeOnStorageIsListedDownloadedDeleted() throws Exception {
        File img = TestDevice.file("DCIM/cat.png", "png bytes".getBytes());
        rescan(() -> ImageBeanSqlUtil.getInstance().searchAll().size() == 1);
        ImageBean bean = images(1).get(0);
        assertEquals(img.getAbsolutePath(), bean.getPath());
        Object[] down = http(bean.getUrl());
        assertEquals(200, down[0]);
        assertEquals("image/png", down[2]);
        assertArrayEquals("png bytes".getBytes(), (byte[]) down[1]);

        String del = mHost + "/del/" + img.getName() + "?realpath=" + img.getAbsolutePath();
        assertEquals("true|删除成功", basic(cb -> DevSDK.getInstance().delFile(del, cb)));
        assertFalse(img.exists());
        assertTrue(images(1).isEmpty());
    }

    @Test
    public void imagesComeTwentyAPage() throws Exception {
        for (int i = 0; i < 25; i++) TestDevice.file("DCIM/p" + i + ".jpg", ("jpg" + i).getBytes());
        rescan(() -> ImageBeanSqlUtil.getInstance().searchAll().size() == 25);
        Object[] page = new Object[4];
        DevSDK.getInstance().getImageList(1, (ok, msg, total, now, pages, list) -> {
            page[0] = total;
            page[1] = pages;
            page[2] = list;
        });
        await(() -> page[2]);
        assertEquals(25, page[0]);
        assertEquals(2, page[1]);
        assertEquals(20, ((List<?>) page[2]).size());
        assertEquals(5, images(2).size());
        assertTrue(images(3).isEmpty());
    }

    @Test
    public void appsVideosMusicsDocsListTheDevicesData() throws Exception {
        TestDevice.file("Movies/clip.mp4", "mp4 data".getBytes());
        TestDevice.file("Music/song.mp3", "mp3 data here".getBytes());
        TestDevice.file("Documents/note.txt", "some text".getBytes());
        rescan(() -> VideoBeanSqlUtil.getInstance().searchAll().size() == 1
                && MusicBeanSqlUtil.getInstance().searchAll().size() == 1 && FileBeanSqlUtil.getInstance().searchAll().size() == 1);

        AtomicReference<List<ApkBean>> apps = new AtomicReference<>();
        DevSDK.getInstance().getAppList(1, (ok, msg, total, now, pages, list) -> apps.set(list));
        ApkBean me = await(apps::get).stream().filter(a -> a.getPackageName().equals(MyApp.getContext().getPackageName())).findFirst().get();
        assertEquals(200, http(me.getIconUrl())[0]);
        Object[] apk = http(me.getDownUrl());
        assertEquals(new File(MyApp.getContext().getApplicationInfo().sourceDir).length(), ((byte[]) apk[1]).length);

        AtomicReference<Object> got = new AtomicReference<>();
        DevSDK.getInstance().getVideoList(1, (ok, msg, total, now, pages, list) -> got.set(list.get(0).getName()));
        assertEquals("clip.mp4", await(got::get));
        got.set(null);
        DevSDK.getInstance().getMusicList(1, (ok, msg, total, now, pages, list) -> got.set(list.get(0).getUrl()));
        assertArrayEquals("mp3 data here".getBytes(), (byte[]) http((String) await(got::get))[1]);
        got.set(null);
        DevSDK.getInstance().getFileList(1, (ok, msg, total, now, pages, list) -> got.set(list.get(0)));
        FileBean doc = (FileBean) await(got::get);
        assertEquals("note.txt", doc.getName());
        assertEquals(SearchSDK.FileType.Text.toString(), doc.getFileType());

        Object[] prompt = http(mHost + "/uninstall/" + me.getAppName() + "?packname=" + me.getPackageName());
        assertTrue(new String((byte[]) prompt[1]), new String((byte[]) prompt[1]).contains("成功"));
        Intent intent = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:" + me.getPackageName(), intent.getDataString());
    }

    @Test
    public void foldersBrowseCreateUploadDelete() throws Exception {
        File docs = TestDevice.file("Docs/a.txt", "aaa".getBytes()).getParentFile();
        AtomicReference<List<FileBean>> got = new AtomicReference<>();
        DevSDK.getInstance().getSDList(1, (ok, msg, total, now, pages, list) -> got.set(list));
        FileBean folder = await(got::get).stream().filter(f -> f.getName().equals("Docs")).findFirst().get();
        assertEquals(SearchSDK.FileType.Folder.toString(), folder.getFileType());
        got.set(null);
        DevSDK.getInstance().getFolderList(folder.getPath(), (ok, msg, total, now, pages, list) -> got.set(list));
        assertEquals("a.txt", await(got::get).get(0).getName());

        assertEquals("true|新建成功", basic(cb -> DevSDK.getInstance().newFolder(docs.getPath(), "新文件夹", cb)));
        File made = new File(docs, "新文件夹");
        assertTrue(made.isDirectory());
        File local = new File(MyApp.getContext().getCacheDir(), "up.bin");
        Files.write(local.toPath(), "uploaded".getBytes());
        assertEquals("true|上传成功！", basic(cb -> DevSDK.getInstance().uploadFile(made.getPath(), local.getPath(), cb)));
        assertArrayEquals("uploaded".getBytes(), Files.readAllBytes(new File(made, "up.bin").toPath()));

        assertEquals("true|删除成功", basic(cb -> DevSDK.getInstance().delFolder(docs.getPath(), cb)));
        assertFalse(docs.exists());
    }

    @Test
    public void transferListsTheFolderAndInstallsItsApk() throws Exception {
        File apk = new File(SearchSDK.BaseFolder, "game.apk");
        SearchSDK.BaseFolder.mkdirs();
        Files.write(apk.toPath(), "apk bytes".getBytes());
        HttResBean res = json(mHost + "/transfer?pagenum=1&pagesize=20");
        assertTrue(new Gson().toJson(res.getData().getObjectList()).contains(apk.getAbsolutePath()));

        File onStorage = TestDevice.file("Download/game.apk", "apk bytes".getBytes());
        Object[] prompt = http(mHost + "/installapk?realpath=" + onStorage.getAbsolutePath());
        assertTrue(new String((byte[]) prompt[1]).contains("成功"));
        Intent intent = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void clipboardIsReadAndSet() throws Exception {
        assertEquals("true|", basic(cb -> DevSDK.getInstance().setPast("你好，电脑", cb)));
        ClipboardManager cm = (ClipboardManager) MyApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好，电脑", cm.getPrimaryClip().getItemAt(0).getText().toString());
        cm.setPrimaryClip(ClipData.newPlainText("t", "手机上复制的"));
        assertEquals("true|手机上复制的", basic(cb -> DevSDK.getInstance().getPast(cb)));
    }

    @Test
    public void screencutIsAPngOfTheOpenScreen() throws Exception {
        // The demo screen hands itself to the server, whichever screen the app gave it before.
        Robolectric.buildActivity(Demo2MainActivityResponJson.class).setup();
        AtomicReference<ScreenCutBean> got = new AtomicReference<>();
        DevSDK.getInstance().getScreenCut((ok, msg, bean) -> got.set(ok ? bean : null));
        String url = await(got::get).getUrl();
        assertTrue(url, url.startsWith(mHost + "/files/"));
        Object[] png = http(url);
        assertEquals("image/png", png[2]);
        byte[] b = (byte[]) png[1];
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, new byte[]{b[0], b[1], b[2], b[3]});
    }

    @Test
    public void demoScreenStartsTheSharedServer() throws Exception {
        TestHttpServer.getInstance().stop();
        Robolectric.buildActivity(Demo2MainActivityResponJson.class).setup();
        assertTrue(TestHttpServer.getInstance().isRunning());
        assertEquals(mHost, new Gson().fromJson(new String((byte[]) http(mHost + "/connect")[1], "UTF-8"), ConnectBean.class).getIp());
    }

    @Test
    public void badRequestsGetFailureReplies() throws Exception {
        String missing = new File(mRoot, "nope").getAbsolutePath();
        assertFalse(json(mHost + "/images?pagenum=0&pagesize=20").isSuccess());
        assertFalse(json(mHost + "/apps").isSuccess());
        assertFalse(json(mHost + "/sdfolder?realpath=" + missing).isSuccess());
        assertEquals(404, http(mHost + "/files/nope?realpath=" + missing)[0]);
        assertEquals(404, http(mHost + "/nothing")[0]);
        assertFalse(new String((byte[]) http(mHost + "/uninstall/x")[1]).contains("成功"));
        assertTrue(new String((byte[]) http(mHost + "/setpaste")[1]).contains("失败"));
        assertEquals("false|删除失败：文件不存在", basic(cb -> DevSDK.getInstance().delFile(mHost + "/del/nope?realpath=" + missing, cb)));
        assertEquals("false|删除失败：文件夹不存在", basic(cb -> DevSDK.getInstance().delFolder(missing, cb)));
        assertEquals("false|新建失败：参数错误", basic(cb -> DevSDK.getInstance().newFolder(missing, "a", cb)));
        assertEquals("false|上传失败！", basic(cb -> DevSDK.getInstance().uploadFile(missing, missing, cb)));
    }

    private List<ImageBean> images(int page) throws Exception {
        AtomicReference<List<ImageBean>> got = new AtomicReference<>();
        DevSDK.getInstance().getImageList(page, (ok, msg, total, now, pages, list) -> got.set(list));
        return await(got::get);
    }

    // The send side scans its storage again, as it does at start.
    private static void rescan(Supplier<Boolean> done) throws Exception {
        MyApp.getInstance().initBaseData();
        assertTrue("scan", TestDevice.idleUntil(done::get, 20000));
    }

    // Runs a DevSDK call with a basic callback: "success|message".
    private static String basic(Consumer<OnBasicListener> call) throws Exception {
        AtomicReference<String> got = new AtomicReference<>();
        call.accept((ok, msg) -> got.set(ok + "|" + msg));
        return await(got::get);
    }

    private static <T> T await(Supplier<T> value) throws Exception {
        assertTrue("no reply", TestDevice.idleUntil(() -> value.get() != null, 20000));
        return value.get();
    }

    private static HttResBean json(String url) throws Exception {
        return new Gson().fromJson(new String((byte[]) http(url)[1], "UTF-8"), HttResBean.class);
    }

    // A plain GET off the main thread: {code, body, content type}.
    private static Object[] http(String url) throws Exception {
        FutureTask<Object[]> task = new FutureTask<>(() -> {
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                return new Object[]{r.code(), r.body().bytes(), r.body().contentType() == null ? null : r.body().contentType().toString()};
            }
        });
        new Thread(task).start();
        assertTrue(url, TestDevice.idleUntil(task::isDone, 20000));
        Object[] res = task.get(1, TimeUnit.SECONDS);
        assertNotNull(res);
        return res;
    }
}
