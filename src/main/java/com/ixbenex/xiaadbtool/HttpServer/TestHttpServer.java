package com.ixbenex.xiaadbtool.HttpServer;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.google.gson.Gson;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.Bean.HttResBean;
import com.ixbenex.xiaadbtool.Bean.PageResult;
import com.ixbenex.xiaadbtool.Bean.SQL.ApkBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.ConnectBean;
import com.ixbenex.xiaadbtool.Bean.SQL.FileBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.ImageBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.MusicBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.VideoBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.ScreenCutBean;
import com.ixbenex.xiaadbtool.Util.DataUtil;
import com.ixbenex.xiaadbtool.Util.ListUtils;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.ixbenex.xiaadbtool.Util.TimeUtils;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * The send side's HTTP server: the endpoints that DevSDK calls and the URLs that SearchSDK puts in
 * the beans. A failure replies 200 with a HttResBean whose success is false, or a text without
 * "成功", so DevSDK shows the reason; a missing file or an unknown path gets 404.
 */
public class TestHttpServer {
    private static final String TAG = "TestHttpServer";

    private static final TestHttpServer ourInstance = new TestHttpServer();

    public static TestHttpServer getInstance() {
        return ourInstance;
    }

    private TestHttpServer() {
    }

    /**
     * May be stale. activity() prefers the resumed screen.
     */
    private Activity mActivity;
    private int mPort;
    private NanoHTTPD mServer;
    /**
     * /upload writes here until /setupload changes it. The choice lasts while the process runs,
     * across server restarts.
     */
    private File mUploadFolder = SearchSDK.BaseFolder;

    /**
     * Keeps the activity (used while none of the app's screens is in front; the screen's window is
     * what /screencut draws, and it opens the install prompts) and the port that DataUtil keeps.
     * The port takes effect at the next start().
     */
    public void initServer(Activity activity) {
        mActivity = activity;
        mPort = DataUtil.getHttpPort(MyApp.getContext());
    }

    /**
     * Serves on the port of the last initServer. Does nothing while it already serves that port;
     * serving another port, it stops there first.
     */
    public synchronized void start() {
        // A server on the same port is left alone. One on another port is stopped before the new
        // one binds.
        if (isRunning() && mServer.getListeningPort() == mPort) return;
        stop();
        // The host is looked up only while SearchSDK has none.
        if (SearchSDK.mHost == null) SearchSDK.mHost = SearchSDK.getInstance().getServerAddress();
        NanoHTTPD server = new NanoHTTPD(mPort) {
            @Override
            public Response serve(IHTTPSession session) {
                // Any exception, including an onMain timeout, becomes a 500 text reply that does
                // not contain "成功".
                try {
                    return route(session);
                } catch (Exception e) {
                    LogUtil.d(TAG, "请求出错：" + session.getUri() + "：" + e);
                    return text(Status.INTERNAL_ERROR, "失败：" + e);
                }
            }
        };
        try {
            // Uses daemon threads, so the server does not keep the process alive.
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            // Set only after a successful start, so a failed start leaves isRunning false.
            mServer = server;
            LogUtil.d(TAG, "HTTP服务已启动，端口：" + mPort);
        } catch (IOException e) {
            LogUtil.d(TAG, "HTTP服务启动失败：" + e);
            ToastUtil.err("HTTP服务启动失败，端口" + mPort + "：" + e.getMessage());
        }
    }

    public synchronized boolean isRunning() {
        return mServer != null && mServer.isAlive();
    }

    public int getPort() {
        return mPort;
    }

    public synchronized void stop() {
        if (mServer != null) mServer.stop();
        mServer = null;
    }

    private Response route(IHTTPSession s) throws Exception {
        Map<String, String> files = new HashMap<>();
        // Form fields of a POST body are only visible after parsing. An uploaded part goes to a
        // temp file whose path is stored under its field name.
        if (s.getMethod() == NanoHTTPD.Method.POST) s.parseBody(files);
        Map<String, String> p = s.getParms();
        String uri = s.getUri();
        // The path on this device that most endpoints act on. It may be null.
        String path = p.get("realpath");
        LogUtil.d(TAG, "请求：" + uri + " " + p);
        SearchSDK sdk = SearchSDK.getInstance();
        switch (uri) {
            case "/connect":
                return json(new ConnectBean(null, host(s), Build.MODEL,
                        Environment.getExternalStorageDirectory().getAbsolutePath(), TimeUtils.getTime(System.currentTimeMillis())));
            case "/apps":
                return page(ApkBeanSqlUtil.getInstance().searchAll(), p);
            case "/images":
                return page(ImageBeanSqlUtil.getInstance().searchAll(), p);
            case "/videos":
                return page(VideoBeanSqlUtil.getInstance().searchAll(), p);
            case "/musics":
                return page(MusicBeanSqlUtil.getInstance().searchAll(), p);
            case "/docs":
                return page(FileBeanSqlUtil.getInstance().searchAll(), p);
            case "/sd":
                return page(sdk.getSDList(Environment.getExternalStorageDirectory()), p);
            case "/transfer":
                return page(sdk.getTransferList(MyApp.getContext()), p);
            case "/sdfolder":
                // /sdfolder returns the whole list without paging.
                return isDir(path) ? json(sdk.getSDList(new File(path))) : fail("文件夹不存在：" + path);
            case "/delfolder":
                // The folder is checked first so a missing folder gets its own message.
                return text(!isDir(path) ? "删除失败：文件夹不存在" : delTree(new File(path)) ? "删除成功" : "删除失败");
            case "/newfolder":
                return text(newFolder(path, p.get("name")));
            case "/setupload":
                if (!isDir(path)) return text("设置失败：文件夹不存在");
                // Affects only later uploads to this server.
                mUploadFolder = new File(path);
                return text("设置成功");
            case "/upload":
                return text(upload(files.get("file"), p.get("fileName")));
            case "/getpaste":
                return getPaste();
            case "/setpaste":
                return text(setPaste(p.get("text")));
            case "/screencut":
                return screenCut(s);
            case "/installapk":
                return text(install(path));
        }
        // Checked after the switch. The name after /files/ is ignored and realpath picks the file.
        if (uri.startsWith("/files/")) {
            File f = new File(path == null ? "" : path);
            if (!f.isFile()) return text(Status.NOT_FOUND, "文件不存在");
            // A fixed length gives the client a Content-Length.
            return NanoHTTPD.newFixedLengthResponse(Status.OK, NanoHTTPD.getMimeTypeForFile(f.getName()), new FileInputStream(f), f.length());
        }
        // DEL's api string is used as a regular expression.
        if (uri.matches(ApiEnum.DEL.getApi())) return text(delFile(path));
        if (uri.startsWith("/uninstall/")) return text(uninstall(p.get("packname")));
        return text(Status.NOT_FOUND, "404 Not Found：" + uri);
    }

    // pagenum counts from 1 as the fragments send it; ListUtils counts pages from 0.
    private Response page(List<?> list, Map<String, String> p) {
        try {
            // A missing parameter is null, and parseInt(null) throws NumberFormatException, so it
            // ends in the failure reply.
            int num = Integer.parseInt(p.get("pagenum"));
            int size = Integer.parseInt(p.get("pagesize"));
            // For example, pagenum=2 and pagesize=20 ask ListUtils for page index 1 of size 20.
            if (num > 0 && size > 0) return json(ListUtils.getPageList(list, num - 1, size));
        } catch (NumberFormatException e) {
            LogUtil.d(TAG, "分页参数错误：" + e.getMessage());
        }
        // Also reached when either value is 0 or negative.
        return fail("参数错误：pagenum=" + p.get("pagenum") + "，pagesize=" + p.get("pagesize"));
    }

    private String delFile(String path) {
        if (path == null || !new File(path).isFile()) return "删除失败：文件不存在";
        if (!new File(path).delete()) return "删除失败";
        // Removed from SearchSDK's lists only after the file is gone.
        SearchSDK.getInstance().removePath(path);
        return "删除成功";
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty folder. listFiles
     * returns null for a file, which ends the recursion. The result is only the top entry's
     * delete.
     */
    private boolean delTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delTree(c);
        }
        if (f.isFile()) SearchSDK.getInstance().removePath(f.getAbsolutePath());
        return f.delete();
    }

    private String newFolder(String path, String name) {
        if (!isDir(path) || name == null || name.isEmpty()) return "新建失败：参数错误";
        File f = new File(path, name);
        if (f.exists()) return "新建失败：已存在";
        // mkdir, not mkdirs, so the parent must exist. isDir checked that above.
        return f.mkdir() ? "新建成功" : "新建失败";
    }

    private String upload(String tmp, String name) throws IOException {
        if (tmp == null || name == null || name.isEmpty()) return "上传失败：没有文件";
        // Recreated in case the folder was removed after /setupload.
        mUploadFolder.mkdirs();
        try (InputStream in = new FileInputStream(tmp);
             OutputStream out = new FileOutputStream(new File(mUploadFolder, new File(name).getName()))) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        }
        return "上传成功";
    }

    private Response getPaste() throws Exception {
        // The clipboard is read on the main thread.
        CharSequence clip = onMain(new Callable<CharSequence>() {
            @Override
            public CharSequence call() {
                ClipData data = clipboard().getPrimaryClip();
                return data == null || data.getItemCount() == 0 ? null : data.getItemAt(0).getText();
            }
        });
        // An empty or unreadable clipboard keeps the last text this server saw.
        if (clip != null) SearchSDK.mPastText = clip.toString();
        HttResBean bean = new HttResBean();
        bean.setSuccess(true);
        // msg carries the text, or an empty string when none is known.
        bean.setMsg(SearchSDK.mPastText == null ? "" : SearchSDK.mPastText);
        return json(bean);
    }

    private String setPaste(final String text) throws Exception {
        if (text == null) return "设置失败：没有text";
        onMain(new Callable<Void>() {
            @Override
            public Void call() {
                clipboard().setPrimaryClip(ClipData.newPlainText("text", text));
                return null;
            }
        });
        // Cached so /getpaste can answer even when reading the clipboard later yields nothing.
        SearchSDK.mPastText = text;
        return "设置成功";
    }

    private Response screenCut(IHTTPSession s) throws Exception {
        // Draws only this app's front window.
        final Activity activity = activity();
        if (activity == null || activity.isDestroyed()) return fail("截图失败：没有打开的界面");
        Bitmap bitmap = onMain(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                View v = activity.getWindow().getDecorView();
                // Zero size means the window has not been laid out yet. createBitmap throws on a
                // zero size.
                if (v.getWidth() == 0 || v.getHeight() == 0) return null;
                Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(b));
                return b;
            }
        });
        if (bitmap == null) return fail("截图失败：界面还没有显示");
        // Each request gets a new file in the app's private files dir.
        File png = new File(MyApp.getContext().getFilesDir(), "screencut_" + TimeUtils.createID() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Wrapped like a page so the client reads it where it reads lists. The counts stay 0.
        PageResult page = new PageResult();
        page.setObjectList(new ScreenCutBean(host(s) + "/files/" + png.getName() + "?realpath=" + png.getAbsolutePath()));
        HttResBean bean = new HttResBean();
        bean.setSuccess(true);
        bean.setMsg("");
        bean.setData(page);
        return json(bean);
    }

    private String install(String path) throws Exception {
        if (path == null || !new File(path).isFile()) return "安装失败：文件不存在";
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", and its paths must cover the file. Otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context(), context().getPackageName() + ".fileprovider", new File(path));
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // Reports that the installer opened; the user still confirms there.
        return "打开安装界面成功";
    }

    private String uninstall(String packName) throws Exception {
        if (packName == null || packName.isEmpty()) return "卸载失败：没有packname";
        // ACTION_DELETE with a package: URI opens the system uninstall prompt.
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packName)));
        return "打开卸载界面成功";
    }

    private void startActivity(final Intent intent) throws Exception {
        onMain(new Callable<Void>() {
            @Override
            public Void call() {
                // NEW_TASK is required when context() falls back to the application context.
                context().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return null;
            }
        });
    }

    private Context context() {
        Activity activity = activity();
        return activity != null ? activity : MyApp.getContext();
    }

    // The app's screen in front when a request comes; else the one initServer got.
    private Activity activity() {
        Activity resumed = MyApp.getInstance().getResumedActivity();
        return resumed != null ? resumed : mActivity;
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) MyApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    // UI work runs on the main thread; the request thread waits for it, bounded.
    private static <T> T onMain(Callable<T> work) throws Exception {
        // Must not run on the main thread, or it waits on itself until the timeout. After 10
        // seconds a TimeoutException reaches serve's catch, and the queued work may still run
        // later.
        FutureTask<T> task = new FutureTask<>(work);
        new Handler(Looper.getMainLooper()).post(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private static boolean isDir(String path) {
        return path != null && new File(path).isDirectory();
    }

    // The address the client reached this server by.
    private static String host(IHTTPSession s) {
        // NanoHTTPD stores header names in lower case, hence "host". The value includes the port
        // when the client sent one.
        return "http://" + s.getHeaders().get("host");
    }

    /**
     * Replies with status 200 even on failure; success false tells the client.
     */
    private static Response fail(String msg) {
        HttResBean bean = new HttResBean();
        bean.setSuccess(false);
        bean.setMsg(msg);
        return json(bean);
    }

    private static Response json(Object o) {
        // Always status 200. The charset is given so the Chinese messages decode.
        return NanoHTTPD.newFixedLengthResponse(Status.OK, "application/json;charset=utf-8", new Gson().toJson(o));
    }

    private static Response text(String msg) {
        return text(Status.OK, msg);
    }

    private static Response text(Status status, String msg) {
        return NanoHTTPD.newFixedLengthResponse(status, "text/plain;charset=utf-8", msg);
    }
}
