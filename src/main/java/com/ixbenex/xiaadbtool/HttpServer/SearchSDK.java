/*
 * Scans the device's installed packages, media store and storage folders and turns each item found
 * into a bean row whose links point at this device's HTTP server, so a client can fetch, delete or
 * uninstall it. initData first resolves and caches the Wi-Fi server address into the shared static
 * mHost, then queues one background task per kind of item; each task queries PackageManager or
 * MediaStore, filters the rows and writes them through the matching SqlUtil. getSDList and
 * getTransferList build their beans on demand and read the same mHost, so initData must have run
 * before them. The FileType extension lists drive both the per-type document scan and the
 * classification of files in folder listings.
 */
package com.ixbenex.xiaadbtool.HttpServer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.Bean.SQL.ApkBean;
import com.ixbenex.xiaadbtool.Bean.SQL.ApkBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.FileBean;
import com.ixbenex.xiaadbtool.Bean.SQL.FileBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.ImageBean;
import com.ixbenex.xiaadbtool.Bean.SQL.ImageBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.MusicBean;
import com.ixbenex.xiaadbtool.Bean.SQL.MusicBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.VideoBean;
import com.ixbenex.xiaadbtool.Bean.SQL.VideoBeanSqlUtil;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.DataUtil;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.ixbenex.xiaadbtool.Util.TimeUtils;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Eagerly created singleton; apart from the executor, the state it uses lives in static fields, so
 * every caller shares the same host and cached address.
 */
public class SearchSDK {
    private static final String TAG = "SearchSDK";

    /**
     * Folder listed by getTransferList; it is created there if it does not exist yet.
     */
    public static final File BaseFolder = new File(Environment.getExternalStorageDirectory() + "/AAA");

    private static final SearchSDK ourInstance = new SearchSDK();

    public static SearchSDK getInstance() {
        return ourInstance;
    }

    private SearchSDK() {
    }

    /**
     * Maximum number of threads in the pool
     */
    private static final int MAX_IMUM_POOL_SIZE = 0xff;
    /**
     * Pool that runs the scans; initData replaces it on each call, so it is null until the first
     * call with storage available.
     */
    private ThreadPoolExecutor mExecutor;
    /**
     * At least 2 threads and at most 4 threads in the core pool,
     * one less than the CPU count
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 8 processors this is max(2, min(7, 4)) = 4; with 2 processors min(1, 4) = 1 is raised
     * to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    public static String mPastText;

    /**
     * Holds the result of getServerAddress once it has been built; clearCachedAddress sets it back
     * to null so the next call rebuilds it.
     */
    private static String mCachedServerAddress = null;//服务器地址
    /**
     * Prefix of every link written into the beans; set only by initData, and read by every scan
     * and listing method below.
     */
    public static String mHost;//服务器地址

    public void clearCachedAddress() {
        mCachedServerAddress = null;
    }

    /**
     * Removes the row keyed by this path from the music, video, image and file tables; the app
     * table is left alone, since its rows are not reached through this call.
     */
    public void removePath(String path) {

        MusicBeanSqlUtil.getInstance().delByID(path);
        VideoBeanSqlUtil.getInstance().delByID(path);
        ImageBeanSqlUtil.getInstance().delByID(path);
        FileBeanSqlUtil.getInstance().delByID(path);

    }

    /**
     * Refreshes every table in the background; the method returns as soon as the tasks are queued,
     * so the tables may still hold old or partial data right after it returns.
     */
    public void initData() {
        // The host must be resolved before any task is queued, because every bean built by the
        // scans embeds mHost in its links.
        mHost = getServerAddress();
        if (YYPerUtils.hasSD()) {
            // The queue holds only CORE_POOL_SIZE tasks; past that, extra threads up to
            // MAX_IMUM_POOL_SIZE start. If that cap and the queue are both full, execute() throws
            // RejectedExecutionException. Each call shuts the previous pool down (its queued scans
            // still finish) before replacing mExecutor.
            if (mExecutor != null) {
                mExecutor.shutdown();
            }
            mExecutor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,                        // 当提交新任务时，如果当前线程池中的数量小于corePoolSize，则即时新建的也不是空闲的，也会创建线程。
                    MAX_IMUM_POOL_SIZE,                      // 最大线程数
                    2000,//线程池中超过corePoolSize数目的线程在最大时间可以保持空闲压力，超过则抛弃
                    TimeUnit.MILLISECONDS,                   // 时间单位
                    new ArrayBlockingQueue<>(CORE_POOL_SIZE)// 缓存任务，当请求的线程数大于corePoolSize时，线程进入BlockingQueue。
            );
            LogUtil.d(TAG, "开始搜索列表");

            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "开始搜索：app列表");
                    List<ApkBean> list = getAllApp(MyApp.getContext());
                    // The old rows are deleted only after the scan has finished, so the table
                    // keeps its previous contents for the whole, possibly slow, scan.
                    ApkBeanSqlUtil.getInstance().delAll();
                    ApkBeanSqlUtil.getInstance().addList(list);
                    LogUtil.d(TAG, "app列表：" + list.size());
                }
            });
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "开始搜索：图片列表");
                    List<ImageBean> list = getImgList(MyApp.getContext());
                    ImageBeanSqlUtil.getInstance().delAll();
                    ImageBeanSqlUtil.getInstance().addList(list);
                    LogUtil.d(TAG, "图片列表：" + list.size());
                }
            });
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "开始搜索：视频列表");
                    List<VideoBean> list = getVideoList(MyApp.getContext());
                    VideoBeanSqlUtil.getInstance().delAll();
                    VideoBeanSqlUtil.getInstance().addList(list);
                    LogUtil.d(TAG, "视频列表：" + list.size());
                }
            });

            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "开始搜索：音乐列表");
                    List<MusicBean> list = getMusics(MyApp.getContext());
                    MusicBeanSqlUtil.getInstance().delAll();
                    MusicBeanSqlUtil.getInstance().addList(list);
                    LogUtil.d(TAG, "音乐列表：" + list.size());
                }
            });

            // The file table is emptied once, on the calling thread, before any document task is
            // queued; the tasks below only add, so the results of the seven types build up side by
            // side in one table.
            FileBeanSqlUtil.getInstance().delAll();
            for (FileType type : FileType.values()) {//不同类型
                switch (type) {
                    case Apk:
                    case Text:
                    case Word:
                    case PPT:
                    case XML:
                    case HTML:
                    case Zip:
                        // Each queued task runs its own query over the whole external files table
                        // and keeps only the rows whose extension belongs to this type, so seven
                        // types mean seven full passes.
                        mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The loop variable is effectively final, so each task captures
                                // its own FileType value.
                                List<FileBean> list = getFiles(MyApp.getContext(), type);
                                LogUtil.d(TAG, "文档列表：" + type.toString() + "=" + list.size());
                                if (list != null && list.size() > 0)
                                    FileBeanSqlUtil.getInstance().addList(list);
                            }
                        });
                        break;
                    // These types are not queued; pictures, video and music come from the
                    // dedicated media scans above, and Excel, Pdf and Gif files do not reach the
                    // file table here.
                    case Excel:
                    case Pdf:
                    case Png:
                    case Gif:
                    case Uknow:
                    case Muisc:
                    case Video:
                        break;
                }
            }

        } else {
            // Without storage access nothing is scanned and the tables keep whatever they held
            // before.
            ToastUtil.err("请先打开存储权限！");
        }

    }


    /**
     * 获取服务器地址
     *
     * @return
     */
    public String getServerAddress() {
        // Returns the cached string without touching WifiManager, so repeated calls are cheap and
        // give the same host.
        if (mCachedServerAddress != null) {
            return (mCachedServerAddress);
        }
        // InetAddress.toString() starts with "/", completing the scheme separator
        String str = "http:/" + getIpAddress() + ":" + DataUtil.getHttpPort(MyApp.getContext());
        // The address is cached until clearCachedAddress() runs, so a network change needs that
        // call before initData() or every URL built keeps the old host.
        mCachedServerAddress = str;
        return (mCachedServerAddress);
    }

    /**
     * 获取WIFI的IP地址
     *
     * @return
     */
    private InetAddress getIpAddress() {
        // Reads the address of the current Wi-Fi connection; when no connection is up the integer
        // is 0, which becomes 0.0.0.0.
        WifiManager wm = (WifiManager) MyApp.getContext().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        byte[] ipAddress;
        InetAddress iAddress;
        try {
            int ip = wm.getConnectionInfo().getIpAddress();
            // WifiManager gives the address with the first octet in the lowest byte, so 0x0100A8C0
            // becomes the bytes C0 A8 00 01, that is 192.168.0.1.
            ipAddress = new byte[]{(byte) (ip & 0xff), (byte) (ip >> 8 & 0xff),
                    (byte) (ip >> 16 & 0xff), (byte) (ip >> 24 & 0xff)};
            iAddress = InetAddress.getByAddress(ipAddress);
        } catch (UnknownHostException e) {
            return null;
        }

        return iAddress;
    }

    /***
     * 获取图片列表
     */
    private List<ImageBean> getImgList(Context context) {
        // Lists JPEG and PNG images from the external media store as ImageBeans, oldest
        // modification first, because the sort order has no DESC.
        List<ImageBean> list = new ArrayList<ImageBean>();
        // 条件
        String selection = MediaStore.Images.Media.MIME_TYPE +
                "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        // 条件值(这里的参数不是图片的格式，而是标准，所有不要改动)
        String[] selectionArgs = {"image/jpeg", "image/png"};
        // 排序
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED;

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection,
                selectionArgs, sortOrder);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                LogUtil.d(TAG, "图片路径" + path);
                try {
                    File file = new File(path);
                    // A path that no longer exists reports length 0 and is dropped along with
                    // 1-byte files, so stale media-store rows do not show up.
                    if (file.length() > 1) {
                        // For /sdcard/DCIM/a.jpg the fetch link is mHost +
                        // "/files/a.jpg?realpath=/sdcard/DCIM/a.jpg", and the delete link uses
                        // "/del/" with the same query.
                        list.add(new ImageBean(null,
                                path,
                                file.getName(),
                                formatFileSize(file.length()),
                                mHost + "/files/" + file.getName() + "?realpath=" + path,
                                mHost + "/del/" + file.getName() + "?realpath=" + path,
                                getFileTime(file)));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad row is skipped; the scan goes on with the next one.
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 搜索sd卡所有视频文件
     *
     * @param context
     */
    private List<VideoBean> getVideoList(Context context) {
        // Lists videos of the nine MIME types below, newest added first, as VideoBeans; rows at or
        // above the size limit, or whose file is missing or empty, are skipped.
        List<VideoBean> list = new ArrayList<VideoBean>();
        String[] mediaColumns = {//视频库的相关信息，可打印出来看，具字段意思可以根据命名知道
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE
        };
        //查询条件
        String select_condition = MediaStore.Video.Media.MIME_TYPE + "=?"
                + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                + " or " + MediaStore.Video.Media.MIME_TYPE + "=?";

        //查询条件值
        String[] select_condition_value = {"video/mp4", "video/3gpp", "video/avi", "video/rmvb", "video/vob",
                "video/x-flv", "video/x-matroska", "video/quicktime", "video/mpeg"};
        //排序方式
        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC ";

        Cursor mediaCursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,//表名即视频库
                mediaColumns,
                select_condition,
                select_condition_value,
                sortOrder);

        // A null cursor yields an empty list instead of a scan.
        if (mediaCursor == null) {
            return list;
        }
        try {
            while (mediaCursor.moveToNext()) {
                long size = mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                // The limit is 904 × 1024 × 1024 = 947,912,704 bytes; a 1 GB video is left out of
                // the list.
                if (size < 904L * 1024 * 1024) {//小于904M
                    String path = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));//path就是后缀加文件的全路径
                    long duration = mediaCursor.getInt(mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    // The duration in milliseconds is formatted as a time of day in GMT, so
                    // 3,725,000 ms prints as 01:02:05; GMT keeps the local offset from shifting
                    // the hours.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                    String duration_string = simpleDateFormat.format(duration);

                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        // Both the third- and second-to-last link fields get the same fetch URL,
                        // and the two empty strings stay blank for every video.
                        VideoBean video = new VideoBean(
                                null,
                                path,
                                file.getName(),
                                "",
                                "",
                                formatFileSize(size),
                                mHost + "/files/" + file.getName() + "?realpath=" + path,
                                mHost + "/files/" + file.getName() + "?realpath=" + path,
                                mHost + "/del/" + file.getName() + "?realpath=" + path,
                                duration,
                                duration_string);
                        list.add(video);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaCursor.close();
        }
        return list;
    }


    /**
     * 格式化文件szie
     *
     * @param fileS
     * @return
     */
    private static String formatFileSize(long fileS) {// 转换文件大小
        // Two decimals and a binary unit step: 500 gives "500.00B", 1536 gives "1.50KB" and
        // 1048576 gives "1.00MB"; sizes above that stay in MB, so 3 GB shows as "3072.00MB".
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString;
        if (fileS < 1024) {
            fileSizeString = df.format((float) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((float) fileS / 1024) + "KB";
        } else {
            fileSizeString = df.format((float) fileS / 1024 / 1024) + "MB";
        }
        return fileSizeString;
    }

    /**
     * 获取所有应用列表
     */
    private List<ApkBean> getAllApp(Context context) {
        // Builds an ApkBean for every installed package whose APK path resolves, saving each icon
        // as a PNG in the app's files folder so the server can hand it out by path.
        int systemflag[] = new int[]{ApplicationInfo.FLAG_SYSTEM, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP};

        List<ApkBean> apps = new ArrayList<ApkBean>();
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // Only the FLAG_SYSTEM bit decides isSystemApp here.
            boolean isSystemApp = (p.applicationInfo.flags & systemflag[0]) > 0;
            String appName = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
            // A package that has disappeared gives a null path and is left out.
            String appPath = getApkPath(MyApp.getContext(), p.packageName);
            if (appPath == null) {
                continue;
            }

            Drawable icon = p.applicationInfo.loadIcon(pm);
            // The icon file is named from the label and versionCode, for example "Maps" at version
            // 12 becomes Maps12.png, so a new version writes a new file.
            String iconPath = saveBitmpToAPPFile(DrawableToBitmap(icon), appName + p.versionCode);//把Drawable转为Bitmap

            File f = new File(appPath);

            // The icon and download links use the app label as their path segment with the real
            // path in the query, and the uninstall link passes the package name instead of a path.
            ApkBean tmpInfo = new ApkBean(
                    null,
                    p.packageName,
                    appName,
                    p.versionName,
                    p.versionCode,
                    appPath,
                    formatFileSize(f.length()),
                    mHost + "/files/" + appName + "?realpath=" + iconPath,
                    mHost + "/files/" + appName + "?realpath=" + appPath,
                    mHost + "/uninstall/" + appName + "?packname=" + p.packageName,
                    isSystemApp,
                    TimeUtils.getTime(p.firstInstallTime)
            );
            apps.add(tmpInfo);

        }
        return apps;
    }


    /**
     * Renders any Drawable into a new Bitmap of its intrinsic size so it can be compressed and
     * saved.
     */
    private static Bitmap DrawableToBitmap(Drawable drawable) {
        //取drawable的长宽
        // A drawable with no intrinsic size (-1) is drawn into a 1x1 bitmap.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        //取drawable的颜色格式
        //建立对应的bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        //建立对应的bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        //把drawable内容画到画布中
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;

    }

    /**
     * Writes the bitmap as a lossless PNG to name + ".png" in the app's internal files folder and
     * returns its absolute path, or "" when any step throws.
     */
    private static String saveBitmpToAPPFile(Bitmap bitmap, String name) {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            // The name is used as given, so a label containing "/" puts the file in a subfolder,
            // which is why the parent folders are made first.
            File f = new File(MyApp.getContext().getFilesDir(), name + ".png");
            if (!f.exists()) {
                File file = new File(f.getParent());
                file.mkdirs();
                f.createNewFile();

            }
            // FileOutputStream truncates an existing file, so a second scan overwrites the icon
            // saved by the first.
            FileOutputStream out = new FileOutputStream(f);
            byte[] buffer = new byte[10];//缓冲数组
            int bytesRead;
            ByteArrayOutputStream bostream = new ByteArrayOutputStream();
            // The PNG bytes are copied 10 bytes at a time into a second buffer before the single
            // write to the file.
            while ((bytesRead = isBm.read(buffer)) != -1) {
                bostream.write(buffer, 0, bytesRead);
            }
            byte[] imgdata = bostream.toByteArray();
            out.write(imgdata);
            bostream.close();
            isBm.close();
            out.flush();
            out.close();
            return f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 获取应用程序APK包位置
     *
     * @param packageName
     * @return
     */
    private String getApkPath(Context context, String packageName) {
        // Looks up where the package's base APK is stored; a package removed between listing and
        // lookup throws NameNotFoundException, which gives null.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            return applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有音乐
     */
    private List<MusicBean> getMusics(Context context) {
        // Lists every audio row in the external media store, sorted by TITLE_KEY, as MusicBeans;
        // rows of 10 bytes or less are dropped.
        ArrayList<MusicBean> musics = new ArrayList<MusicBean>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, MediaStore.Audio.Media.TITLE_KEY);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                LogUtil.d(TAG, "音乐文件：" + path);
                File f = new File(path);
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                // The size comes from the media-store row, not from the file, so a row whose file
                // has since been removed can still be listed.
                if (size > 10) {//大于10字节
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                    String duration_string = simpleDateFormat.format(duration);

                    // The shown name is the store's DISPLAY_NAME while the links use the file's
                    // own name, and the two fetch links are identical.
                    MusicBean music = new MusicBean(
                            null,
                            path,
                            name,
                            formatFileSize(size),
                            mHost + "/files/" + f.getName() + "?realpath=" + path,
                            mHost + "/files/" + f.getName() + "?realpath=" + path,
                            mHost + "/del/" + f.getName() + "?realpath=" + path,
                            duration,
                            duration_string);

                    musics.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return musics;
    }


    /**
     * Lists the direct children of root with links built from mHost, so initData must have set it
     * first or the links begin with "null".
     */
    public List<FileBean> getSDList(File root) {
        LogUtil.d(TAG, "SD卡目录：" + root.getAbsolutePath());
        List<FileBean> fileList = recycleFistLeveFile(root);
        LogUtil.d(TAG, "SD卡目录：" + fileList.size());
        return fileList;
    }

    /**
     * 列出第一级文件和文件夹
     *
     * @return
     */
    private List<FileBean> recycleFistLeveFile(File root) {
        // Reads one level only; names starting with "." are hidden entries and are skipped, and a
        // root that is not a readable folder gives an empty list.
        List<FileBean> fileList = new ArrayList<>();
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    if (!f.getName().startsWith(".")) {
                        // Folders get an empty size string and the Folder type, since length() of
                        // a folder does not give the size of its contents.
                        fileList.add(new FileBean(
                                null,
                                f.getAbsolutePath(),
                                f.getName(),
                                "",
                                mHost + "/files/" + f.getName() + "?realpath=" + f.getAbsolutePath(),
                                mHost + "/del/" + f.getName() + "?realpath=" + f.getAbsolutePath(),
                                FileType.Folder.toString(),
                                getFileTime(f)));
                    }

                } else {
                    if (!f.getName().startsWith(".")) {
                        // Files are typed by extension, so notes.TXT becomes Text and a name with
                        // no known extension becomes Uknow.
                        FileType type = getFileType(f);
                        fileList.add(new FileBean(
                                null,
                                f.getAbsolutePath(),
                                f.getName(),
                                formatFileSize(f.length()),
                                mHost + "/files/" + f.getName() + "?realpath=" + f.getAbsolutePath(),
                                mHost + "/del/" + f.getName() + "?realpath=" + f.getAbsolutePath(),
                                type.toString(),
                                getFileTime(f)));
                    }

                }
            }
        }

        return fileList;
    }

    /**
     * Gives the last-modified time formatted by TimeUtils, or "" when the file no longer exists or
     * the lookup throws.
     */
    private String getFileTime(File f) {
        try {
            if (f.exists()) {
                return TimeUtils.getTime(f.lastModified());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 通过不同文件类型查所有文件列表
     *
     * @param context
     * @return
     */
    private List<FileBean> getFiles(Context context, FileType fileType) {
        // Collects the files of one FileType from the media store's files table; it is run once
        // per document type from initData.
        List<FileBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The query has no selection, so every file row on external storage comes back and the
            // extension filter below does the narrowing.
            cursor = context.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                            MediaStore.Files.FileColumns.SIZE},
                    null,
                    null,
                    null);
            int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            String path;
            while (cursor.moveToNext()) {
                path = cursor.getString(dataIndex);
                File f = new File(path);
                // Missing files report length 0, so they drop out here together with 1-byte files.
                if (f.length() > 1) {

                    String endName;
                    String name = f.getName();
                    // The extension is the text after the last dot, so backup.tar.zip counts as
                    // zip, while a name ending in "." leaves an empty extension and is skipped
                    // below.
                    if (name.contains(".")) {
                        endName = name.substring(name.lastIndexOf(".") + 1);
                    } else {
                        continue;
                    }

                    if (TextUtils.isEmpty(endName)) {
                        continue;
                    }
                    // The extension is lowercased first, as getFileType does, so "A.PDF" matches.
                    boolean isInclude = checkEndName(fileType.getEndNames(), endName.toLowerCase());
                    if (isInclude) {
                        list.add(new FileBean(
                                null,
                                path,
                                f.getName(),
                                formatFileSize(f.length()),
                                mHost + "/files/" + f.getName() + "?realpath=" + path,
                                mHost + "/del/" + f.getName() + "?realpath=" + path,
                                fileType.toString(),
                                getFileTime(f)));
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取转嫁列表
     *
     * @param context
     * @return
     */
    public List<FileBean> getTransferList(Context context) {
        // Lists the regular files directly inside BaseFolder, creating the folder first so a fresh
        // device gets an empty list instead of a null listing; subfolders and files of 1 byte or
        // less are left out.
        List<FileBean> list = new ArrayList<>();
        try {
            File root = BaseFolder;
            if (!root.exists()) {
                root.mkdirs();
            }
            File[] temp = root.listFiles();
            if (temp != null) {
                LogUtil.d(TAG, "listFiles.length:" + temp.length);
                for (File file : temp) {
                    if (file.isFile()) {
                        String path = file.getAbsolutePath();
                        FileType type = getFileType(file);

                        if (file.exists() && file.length() > 1) {
                            FileBean fileBean = new FileBean(
                                    null,
                                    path,
                                    file.getName(),
                                    formatFileSize(file.length()),
                                    mHost + "/files/" + file.getName() + "?realpath=" + path,
                                    mHost + "/del/" + file.getName() + "?realpath=" + path,
                                    type.toString(),
                                    getFileTime(file));
                            list.add(fileBean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 从文件类型里获取文件类型枚举
     *
     * @param f
     * @return
     */
    private FileType getFileType(File f) {
        // Maps a file to the first FileType whose extension list holds its lowercased extension,
        // or to Uknow when the name has no dot, ends with a dot or matches none.
        FileType tmpType = FileType.Uknow;
        String name = f.getName().toLowerCase();
        String endName;
        if (name.contains(".")) {
            endName = name.substring(name.lastIndexOf(".") + 1);
        } else {
            return tmpType;
        }

        if (TextUtils.isEmpty(endName)) {
            return tmpType;
        }

        // Types are tried in declaration order and the first match wins; Folder and Uknow have
        // empty lists and cannot match, since an empty extension has already returned.
        for (FileType type : FileType.values()) {
            if (checkEndName(type.getEndNames(), endName)) {
                return type;
            }
        }

        return tmpType;
    }

    /**
     * 检查是否包含指定扩展名
     *
     * @param pars
     * @param endName
     * @return
     */
    private boolean checkEndName(String pars, String endName) {
        // Matching is by whole entries, not by substring: for "doc,docx" the extension "doc"
        // matches but "do" and "ocx" do not.
        boolean isInclude = false;
        if (pars.contains(",")) {
            String[] endNames = pars.split(",");
            for (String val : endNames) {
                if (val.equals(endName)) {
                    isInclude = true;
                    break;
                }
            }
        } else {
            if (pars.equals(endName)) {
                isInclude = true;
            }
        }
        return isInclude;
    }

    /**
     * Each constant holds a display name, a comma-separated list of lowercase extensions and a
     * drawable id; the extension lists decide both classification and which documents initData
     * scans.
     */
    public enum FileType {
        Apk("安装包", "apk", R.drawable.f_apk),
        Text("txt", "txt", R.drawable.f_txt),
        Pdf("pdf", "pdf", R.drawable.f_pdf),
        Word("word", "doc,docx", R.drawable.f_word),
        Excel("excel", "xls,xlsx", R.drawable.f_excel),
        PPT("ppt", "ppt,pptx", R.drawable.f_ppt),
        XML("xml", "xml", R.drawable.f_xml),
        HTML("html", "htm,html", R.drawable.f_html),
        Zip("压缩包", "zip,rar", R.drawable.f_zip),
        Png("图片", "jpg,png,jpeg,bmp", R.drawable.f_png),
        Video("视频", "mp4,3gp,aiv,avi,rmvb,vob,flv,mkv,mov,mpg", R.drawable.f_video),
        Muisc("音乐", "mp3,wav,flac,ogg,aac,wma", R.drawable.f_music),
        Gif("动图", "gif", R.drawable.f_gif),
        /**
         * Both keep an empty extension list; Folder is set only for directories in folder
         * listings, and Uknow is the fallback of getFileType.
         */
        Folder("文件夹", "", R.drawable.f_folder),
        Uknow("未知文字", "", R.drawable.f_unknow);


        private String name;
        private String endNames;
        private int icon;//资源图片

        FileType(String n, String e, int id) {
            name = n;
            endNames = e;
            icon = id;
        }

        public String getName() {
            return name;
        }

        /**
         * Enum constants exist once per process, so this setter changes the name seen by every
         * later user of the constant.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getEndNames() {
            return endNames;
        }

        /**
         * Changing the list alters the results of every later getFileType and getFiles call for
         * this type, including scans already queued.
         */
        public void setEndNames(String endNames) {
            this.endNames = endNames;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

    }


}
