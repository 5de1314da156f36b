/*
 * Robolectric tests of the receive side, driven by clicks against a send-side server started with
 * `TestDevice.start`. `setUp` seeds one image, video, song and document, and waits for the media
 * scan to fill the SQL tables. It then sets `DevSDK.mIp` and `DevSDK.mSDPath` so that the detail
 * screen can open without a connect step. `tab` builds `DevDetailActivity` on first use and
 * switches tabs. `row` and `find` search the visible view tree, and `await` idles the looper
 * through `TestDevice.idleUntil` for up to 20 seconds. Downloads are checked under the storage
 * root's AAA folder, and the server is stopped both before and after each test.
 */
package com.ixbenex.xiaadbtool.Dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.Manifest.permission.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.Bean.SQL.ApkBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.ConnectBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.FileBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.ImageBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.MusicBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.VideoBeanSqlUtil;
import com.ixbenex.xiaadbtool.HttpServer.TestHttpServer;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The receive side as a user drives it, against the send side started as the README starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DevReceiveTest {
    private String mHost;
    /**
     * The external storage root; the seeded files, the AAA download folder and the folder tab all
     * live under it.
     */
    private File mRoot;
    /**
     * Null until the first `tab` call; kept so that `detailScreenSurvivesTurning` can recreate the
     * activity.
     */
    private ActivityController<DevDetailActivity> mDetail;
    /**
     * The detail activity under test; `tab` creates it, and recreation replaces it.
     */
    private DevDetailActivity mAct;

    @Before
    public void setUp() throws Exception {
        // Stops any server still running before `TestDevice.start`, so each test serves from its
        // own start.
        TestHttpServer.getInstance().stop();
        // One file each for the image, video, music and document tables; the scan wait below
        // expects exactly one row in each.
        TestDevice.file("DCIM/cat.png", "png bytes".getBytes());
        TestDevice.file("Movies/clip.mp4", "mp4 data".getBytes());
        TestDevice.file("Music/song.mp3", "mp3 data here".getBytes());
        TestDevice.file("Documents/note.txt", "some text".getBytes());
        mHost = TestDevice.start();
        mRoot = Environment.getExternalStorageDirectory();
        // The app table only needs to be non-empty, while each media table must hold exactly the
        // one seeded file.
        await("scan", () -> ApkBeanSqlUtil.getInstance().searchAll().size() > 0 && FileBeanSqlUtil.getInstance().searchAll().size() == 1
                && ImageBeanSqlUtil.getInstance().searchAll().size() == 1 && VideoBeanSqlUtil.getInstance().searchAll().size() == 1
                && MusicBeanSqlUtil.getInstance().searchAll().size() == 1);
        // What a connect sets (see connectByAddressKeepsHistory).
        DevSDK.mIp = mHost;
        // Setting these two fields directly stands in for a connect, so tests that open the detail
        // screen skip the history screen.
        DevSDK.mSDPath = mRoot.getAbsolutePath();
    }

    @After
    public void tearDown() {
        TestHttpServer.getInstance().stop();
    }

    @Test
    public void connectByAddressKeepsHistory() throws Exception {
        // Cleared so that the checks below show which step sets it.
        DevSDK.mIp = null;
        ActivityController<DevHistoryActivity> c = Robolectric.buildActivity(DevHistoryActivity.class).setup();
        DevHistoryActivity h = c.get();
        assertEquals(View.VISIBLE, h.findViewById(R.id.id_empty).getVisibility());
        // Empty input is refused with a toast, and no connection is made.
        edit(h.findViewById(R.id.id_connect), "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(DevSDK.mIp);

        edit(h.findViewById(R.id.id_connect), mHost);
        // A valid address opens the detail screen and sets both `DevSDK` fields from the server's
        // reply.
        awaitStarted(DevDetailActivity.class);
        assertEquals(mHost, DevSDK.mIp);
        assertEquals(mRoot.getAbsolutePath(), DevSDK.mSDPath);

        // The history list is checked after a pause and a resume, the path a user takes when
        // coming back to the screen.
        c.pause().resume();
        ListView list = h.findViewById(R.id.id_listview);
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, h.findViewById(R.id.id_empty).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        // Each history row's text ends with the address that was connected.
        assertTrue(((TextView) row.findViewById(android.R.id.text1)).getText().toString().endsWith(mHost));
        DevSDK.mIp = null;
        // Tapping a saved row connects again, so `mIp` is set once more from null.
        list.performItemClick(row, 0, 0);
        awaitStarted(DevDetailActivity.class);
        assertEquals(mHost, DevSDK.mIp);
    }

    @Test
    public void unreachableOrMalformedAddressIsRefused() throws Exception {
        DevSDK.mIp = null;
        DevHistoryActivity h = Robolectric.buildActivity(DevHistoryActivity.class).setup().get();
        // One address has nothing listening on port 1 and one is not an address at all. The toast
        // is reset each time, so the count only sees this attempt.
        for (String bad : new String[]{"http://127.0.0.1:1", "不是地址"}) {
            ShadowToast.reset();
            edit(h.findViewById(R.id.id_connect), bad);
            await(bad, () -> ShadowToast.shownToastCount() > 0);
        }
        assertNull(DevSDK.mIp);
        // A failed connect neither sets `mIp` nor saves a history row.
        assertTrue(ConnectBeanSqlUtil.getInstance().searchAll().isEmpty());
    }

    @Test
    public void appsTabDownloadsInstallsAndDetails() throws Exception {
        Context app = TestDevice.app();
        PackageManager pm = app.getPackageManager();
        // Registers an installer activity that handles APK view intents and allows package
        // installs, so the install intent has somewhere to resolve.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        shadowOf(pm).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(pm).addIntentFilterForActivity(installer, filter);
        shadowOf(pm).setCanRequestPackageInstalls(true);

        tab(0);
        // Picks the row for this app's own package.
        View row = row(v -> v.getId() == R.id.id_packname && text(v).equals(app.getPackageName()));
        row.findViewById(R.id.id_more).performClick();
        // Item 1 of the row's popup menu opens the details dialog.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        assertTrue(content(), content().contains("包名：" + app.getPackageName()));

        row.findViewById(R.id.id_install).performClick();
        // The download is done once the latest dialog's title reads as success.
        await("download", () -> "下载成功".equals(title()));
        String name = text(row.findViewById(R.id.id_name));
        // Row names read `<position>:<name>`, so the text after the colon is the app name. For
        // example, `3:Foo` gives `AAA/Foo.apk`, and its size must equal the installed APK's.
        File apk = new File(mRoot, "AAA/" + name.substring(name.indexOf(':') + 1) + ".apk");
        assertEquals(new File(app.getApplicationInfo().sourceDir).length(), apk.length());
        // Confirming the dialog starts the install intent, which carries a content URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Intent install = shadowOf(mAct).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void mediaTabsDownloadAndDetail() throws Exception {
        // Each entry gives the tab index, the file relative to the storage root, and the expected
        // details dialog title.
        String[][] tabs = {{"1", "DCIM/cat.png", "图片详情"}, {"2", "Movies/clip.mp4", "视频详情"}, {"3", "Music/song.mp3", "音乐详情"}};
        for (String[] t : tabs) {
            // `showedToast` looks at every toast since the last reset, so it is reset for each
            // tab.
            ShadowToast.reset();
            File src = new File(mRoot, t[1]);
            tab(Integer.parseInt(t[0]));
            View row = row(src.getName());
            row.findViewById(R.id.id_more).performClick();
            assertEquals(t[2], title());
            assertTrue(content(), content().contains(src.getAbsolutePath()));
            row.findViewById(R.id.id_down).performClick();
            File got = new File(mRoot, "AAA/" + src.getName());
            // An image download may report through the gallery toast instead of a dialog title, so
            // either one counts.
            await(t[1], () -> "下载成功".equals(title()) || ShadowToast.showedToast("已保存到系统相册！"));
            assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(got.toPath()));
        }
        // After the loop, the latest dialog is the music download's, and it names the saved path.
        assertTrue(content(), content().contains("AAA/song.mp3"));
    }

    @Test
    public void imagesLoadPageByPage() throws Exception {
        // The 24 files plus `cat.png` give 25 images; `initBaseData` rescans the storage so the
        // table reaches 25.
        for (int i = 0; i < 24; i++) TestDevice.file("DCIM/p" + i + ".jpg", ("jpg" + i).getBytes());
        MyApp.getInstance().initBaseData();
        await("scan", () -> ImageBeanSqlUtil.getInstance().searchAll().size() == 25);
        tab(1);
        row("cat.png");
        RecyclerView list = (RecyclerView) find(root(), v -> v instanceof RecyclerView);
        // The first page shows 20 rows.
        assertEquals(20, list.getChildCount());
        ScrollView scroll = (ScrollView) find(root(), v -> v instanceof ScrollView);
        // Scrolling far past the end asks for the next page, which brings the list to all 25 rows.
        scroll.scrollTo(0, 100000);
        await("page 2", () -> list.getChildCount() == 25);
    }

    @Test
    public void documentsDetailDownloadDelete() throws Exception {
        File note = new File(mRoot, "Documents/note.txt");
        tab(4);
        View row = row("note.txt");
        row.findViewById(R.id.id_more).performClick();
        // In the document popup, item 0 is details and item 1 is delete.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals("文档详情", title());
        assertTrue(content(), content().contains(note.getAbsolutePath()));
        row.findViewById(R.id.id_down).performClick();
        await("download", () -> "下载成功".equals(title()));
        assertEquals("some text", new String(Files.readAllBytes(new File(mRoot, "AAA/note.txt").toPath())));

        row.findViewById(R.id.id_more).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // The delete is done when the file is gone from disk and no visible row carries its name.
        await("deleted", () -> !note.exists() && find(root(), named("note.txt")) == null);
    }

    @Test
    public void foldersBrowseNewUploadDelete() throws Exception {
        File docs = new File(mRoot, "Documents");
        tab(5);
        row("Documents").performClick();
        // Opening a folder adds a breadcrumb that reads `<name>>`.
        await("crumb", () -> find(root(), v -> v.getId() == R.id.id_name && text(v).equals("Documents>")) != null);
        row("note.txt");

        // The new folder is made inside the folder that is currently open, here Documents.
        edit(mAct.findViewById(R.id.folder_new), "新建");
        row("新建");
        assertTrue(new File(docs, "新建").isDirectory());

        mAct.findViewById(R.id.folder_import).performClick();
        await("picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = picker.getListView();
        // Picker items read as the file name, a newline, and then more text, so the `cat.png`
        // entry is chosen by that prefix and then confirmed.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().startsWith("cat.png\n")) items.performItemClick(items.getChildAt(i), i, i);
        }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        row("cat.png");
        // The import copies the bytes seeded in `setUp` into Documents.
        assertEquals("png bytes", new String(Files.readAllBytes(new File(docs, "cat.png").toPath())));

        row("新建").performClick();
        // An empty folder shows the empty view; the back button then returns to Documents.
        await("empty folder", () -> mAct.findViewById(R.id.folder_empty).isShown());
        mAct.findViewById(R.id.folder_back).performClick();
        row("note.txt");
        row("新建").performClick();
        await("crumbs", () -> find(root(), v -> v.getId() == R.id.id_name && text(v).equals("新建>")) != null);
        // Tapping an earlier breadcrumb goes back to that folder.
        find(root(), v -> v.getId() == R.id.id_name && text(v).equals("Documents>")).performClick();
        row("note.txt");

        // Deleting the open folder returns to the root listing, which shows DCIM. The Documents
        // breadcrumb goes, and the delete control is hidden at the root.
        mAct.findViewById(R.id.folder_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        row("DCIM");
        assertFalse(docs.exists());
        assertNull(find(root(), v -> v.getId() == R.id.id_name && text(v).equals("Documents>")));
        assertEquals(View.GONE, mAct.findViewById(R.id.folder_del).getVisibility());
    }

    @Test
    public void clipboardGetClearSetCopy() throws Exception {
        ClipboardManager cm = (ClipboardManager) TestDevice.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Opening tab 6 fetches the phone's clipboard into the edit box.
        cm.setPrimaryClip(ClipData.newPlainText("t", "手机上复制的"));
        tab(6);
        EditText edit = mAct.findViewById(R.id.id_edit_text);
        await("get", () -> text(edit).equals("手机上复制的"));
        mAct.findViewById(R.id.bt_clear).performClick();
        assertEquals("", text(edit));
        // With the box cleared, setting is refused with a toast.
        mAct.findViewById(R.id.bt_set_past).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

        edit.setText("电脑发来的");
        mAct.findViewById(R.id.bt_set_past).performClick();
        await("set", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("电脑发来的", cm.getPrimaryClip().getItemAt(0).getText().toString());
        cm.setPrimaryClip(ClipData.newPlainText("t", "别的"));
        // Copy puts the box's text back on the clipboard, replacing the text that was set in
        // between.
        mAct.findViewById(R.id.bt_copy).performClick();
        assertEquals("电脑发来的", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // Native graphics, so that the gallery insert can decode the PNG as a phone does.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void screenshotTakeSaveShare() throws Exception {
        // Tab 7 takes a screenshot on opening; the wait lasts until the image view has a drawable.
        tab(7);
        ImageView shot = mAct.findViewById(R.id.id_screen_view);
        await("shot", () -> shot.getDrawable() != null);
        mAct.findViewById(R.id.bt_save).performClick();
        await("save", () -> ShadowToast.showedToast("已保存到系统相册！"));
        // The save must send a media-scan broadcast for a `.png` file.
        assertTrue(shadowOf(TestDevice.app()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && i.getData().getPath().endsWith(".png")));

        mAct.findViewById(R.id.bt_share).performClick();
        // A one-element array lets the lambda hand back the intent it took from the queue.
        Intent[] got = new Intent[1];
        await("share", () -> (got[0] = shadowOf(TestDevice.app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, got[0].getAction());
        // The chooser wraps an `ACTION_SEND` intent for an image.
        Intent send = got[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
    }

    @Test
    public void lostServerShowsTheErrorUntilRefreshed() throws Exception {
        // With the server stopped, each list tab and the screenshot tab must show a non-empty tip.
        TestHttpServer.getInstance().stop();
        // Apps, images, videos, music, documents: what each tab lists once the server is back.
        int[] counts = {ApkBeanSqlUtil.getInstance().searchAll().size(), 1, 1, 1, 1};
        for (int i = 0; i < counts.length; i++) {
            tab(i);
            await("error " + i, () -> find(root(), v -> v.getId() == R.id.id_tip && !text(v).isEmpty()) != null);
        }
        // With no screenshot taken, save and share refuse.
        tab(7);
        await("no shot", () -> find(root(), v -> v.getId() == R.id.id_tip && !text(v).isEmpty()) != null);
        mAct.findViewById(R.id.bt_save).performClick();
        mAct.findViewById(R.id.bt_share).performClick();
        // The later of the two refusals leaves this toast.
        assertEquals("下载失败！", ShadowToast.getTextOfLatestToast());

        // Restarts the server so that each tab's refresh can load again.
        MyApp.getInstance().startHttpServer();
        for (int i = 0; i < counts.length; i++) {
            tab(i);
            find(root(), v -> v.getId() == R.id.id_refresh).performClick();
            // The header opens at once; its onRefresh (300 ms on) must not ask for page 1 again.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            View[] list = new View[1];
            final int want = counts[i];
            await("rows " + i, () -> (list[0] = find(root(), v -> v instanceof RecyclerView)) != null
                    && ((ViewGroup) list[0]).getChildCount() == want);
            assertNull(find(root(), v -> v.getId() == R.id.id_empty));
            // Idles for another second with a condition that never holds; a duplicate page load
            // would then change the row count checked next.
            TestDevice.idleUntil(() -> false, 1000);
            assertEquals(want, ((ViewGroup) list[0]).getChildCount());
        }
    }

    @Test
    public void leavingATabMidRequestClosesItsLoadingDialog() throws Exception {
        tab(0);
        // Waits for the app list, so that the request made later by switching to tab 0 is not the
        // first one.
        row(packName(TestDevice.app().getPackageName()));
        // Clipboard, screenshot: the user leaves for the apps tab before the reply comes.
        for (int i : new int[]{6, 7}) {
            // Tapping tab 6 or tab 7 starts a request under a loading dialog, and the helper
            // leaves for tab 0 at once.
            Dialog loading = leaveMidRequest(((ViewGroup) mAct.findViewById(R.id.id_tabs)).getChildAt(i));
            await("closed " + i, () -> !loading.isShowing());
        }
        // Deleting a folder.
        tab(5);
        row("Documents").performClick();
        await("crumb", () -> find(root(), v -> v.getId() == R.id.id_name && text(v).equals("Documents>")) != null);
        mAct.findViewById(R.id.folder_del).performClick();
        Dialog loading = leaveMidRequest(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        await("closed delete", () -> !loading.isShowing());
        // Leaving mid-request still completes the delete on disk.
        assertFalse(new File(mRoot, "Documents").exists());
    }

    // Taps the control that starts a request under a loading dialog, then the apps tab at once.
    private Dialog leaveMidRequest(View control) {
        control.performClick();
        // `executePendingTransactions` applies the fragment switch now, so the loading dialog
        // exists and, after the second tap, the switch has run.
        mAct.getFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        ((ViewGroup) mAct.findViewById(R.id.id_tabs)).getChildAt(0).performClick();
        mAct.getFragmentManager().executePendingTransactions();
        return loading;
    }

    @Test
    public void downloadRefusedStorageClosesTheProgress() throws Exception {
        // Apps, images, music, documents: the row and its download control.
        Object[][] tabs = {{0, packName(TestDevice.app().getPackageName()), R.id.id_install}, {1, named("cat.png"), R.id.id_down},
                {3, named("song.mp3"), R.id.id_down}, {4, named("note.txt"), R.id.id_down}};
        for (Object[] t : tabs) {
            tab((Integer) t[0]);
            @SuppressWarnings("unchecked") View row = row((Predicate<View>) t[1]);
            // Permissions are denied only after the row has loaded, so that only the download
            // meets the refusal.
            shadowOf(TestDevice.app()).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_MEDIA_IMAGES,
                    READ_MEDIA_VIDEO, READ_MEDIA_AUDIO);
            row.findViewById((Integer) t[2]).performClick();
            // Declines the permission prompt; the refusal toast must follow, and no dialog holding
            // a progress view may stay shown.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("缺少必要权限！", ShadowToast.getTextOfLatestToast());
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(t[0] + " progress", d.findViewById(R.id.id_progress) != null && d.isShowing());
            }
        }
    }

    /**
     * Matches the package-name view showing the given name.
     */
    private static Predicate<View> packName(String name) {
        return v -> v.getId() == R.id.id_packname && text(v).equals(name);
    }

    @Test
    public void detailScreenSurvivesTurning() throws Exception {
        Predicate<View> app = v -> v.getId() == R.id.id_packname && text(v).equals(TestDevice.app().getPackageName());
        tab(0);
        row(app);
        tab(1);
        row("cat.png");
        // The phone turns: the screen is recreated from its saved state and opens on the apps tab.
        mAct = mDetail.recreate().get();
        row(app);
        // One list on screen: the shown tab's.
        int[] lists = {0};
        // The predicate counts each visible `RecyclerView` and never matches, since `++lists[0]`
        // starting from 0 is never negative. As a result `find` walks the whole visible tree.
        find(root(), v -> v instanceof RecyclerView && ++lists[0] < 0);
        assertEquals(1, lists[0]);
    }

    private void tab(int index) {
        // Builds the detail activity on first use, then drains the started-activity queue so later
        // checks see only new intents.
        if (mAct == null) {
            mDetail = Robolectric.buildActivity(DevDetailActivity.class).setup();
            mAct = mDetail.get();
            while (shadowOf(mAct).getNextStartedActivity() != null) ;
        }
        ((ViewGroup) mAct.findViewById(R.id.id_tabs)).getChildAt(index).performClick();
        // Runs the main looper so the tab's work posted by the click is done before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    // The user opens LayoutDialogUtil's edit box, types and confirms.
    private static void edit(View opener, String value) {
        // Button index 2 of the edit dialog's button row is the confirm button.
        opener.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText)).setText(value);
        ((ViewGroup) d.findViewById(R.id.id_my_buttomview)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String title() {
        // Reads the title of the latest dialog, or an empty string if it has none.
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title));
    }

    private static String content() {
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.id_content));
    }

    private static String text(View v) {
        // A missing view reads as an empty string, so `title()` and `content()` can be polled
        // before the dialog has the view.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private View root() {
        return mAct.getWindow().getDecorView();
    }

    // Rows are labelled "<position>:<name>".
    private static Predicate<View> named(String name) {
        // Matching on the `:<name>` suffix ignores the position number in front.
        return v -> v.getId() == R.id.id_name && text(v).endsWith(":" + name);
    }

    private View row(String name) throws Exception {
        return row(named(name));
    }

    // The shown list row holding a view that matches, once it is loaded.
    private View row(Predicate<View> match) throws Exception {
        // The one-element array lets the polling lambda hand back the view it found.
        View[] found = new View[1];
        await("row", () -> (found[0] = find(root(), match)) != null);
        View v = found[0];
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * A depth-first search that skips any view not `VISIBLE` along with its children, so views on
     * hidden tabs are never found.
     */
    private static View find(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    private static void awaitStarted(Class<?> cls) throws Exception {
        await(cls.getSimpleName(), () -> {
            // Each poll takes one intent off the queue, so other started activities are discarded
            // while it waits.
            Intent next = shadowOf(TestDevice.app()).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
        });
    }

    private static void await(String what, BooleanSupplier done) throws Exception {
        // `idleUntil` is given a 20-second limit; its result is asserted with the label naming
        // what was awaited.
        assertTrue(what, TestDevice.idleUntil(done, 20000));
    }
}
