/*
 * Exercises the send screen after a full app start on a device seeded with sample media. start
 * writes the files through TestDevice before TestDevice.start, which returns the server address,
 * and the tests then work with the activity held by TestDevice.send. The tests cover the media
 * tables filled from storage, clipboard and QR sharing, the no-Wi-Fi panel and its EventBus
 * registration, and the intents started by the keep-alive switch and the tips.
 */
package com.ixbenex.xiaadbtool.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixbenex.xiaadbtool.Bean.SQL.ApkBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.FileBean;
import com.ixbenex.xiaadbtool.Bean.SQL.FileBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.ImageBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.MusicBeanSqlUtil;
import com.ixbenex.xiaadbtool.Bean.SQL.VideoBean;
import com.ixbenex.xiaadbtool.Bean.SQL.VideoBeanSqlUtil;
import com.ixbenex.xiaadbtool.LiveWallpaperService;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.TestDevice;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SendMainActivityTest {
    private String mAddress;
    private SendMainActivity mSend;

    @Before
    public void start() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is a real encoded 8x8 PNG, so it can be decoded.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        TestDevice.file("Pictures/photo.png", png.toByteArray());
        // The other media files are 2048 zero bytes; only their names and extensions are checked
        // below.
        TestDevice.file("Movies/clip.mp4", new byte[2048]);
        for (String ext : VIDEOS) TestDevice.file("Movies/clip." + ext, new byte[2048]);
        TestDevice.file("Music/song.mp3", new byte[2048]);
        TestDevice.file("Documents/notes.txt", "hello".getBytes());
        // Files are written before TestDevice.start, so they are present when the app begins
        // indexing.
        mAddress = TestDevice.start();
        mSend = TestDevice.send.get();
    }

    // Other video formats the media index types for what they are.
    private static final String[] VIDEOS = {"3gp", "avi", "flv", "mkv", "mov", "mpg"};

    @Test
    public void grantedStorageFillsTheTablesWithThisDevicesFiles() throws Exception {
        // Indexing runs in the background, so the tables are polled for up to 10000 ms. The test
        // waits for one row each for images, music and documents, one video for each extension
        // plus the mp4, and at least one apk.
        assertTrue(TestDevice.idleUntil(() -> ImageBeanSqlUtil.getInstance().searchAll().size() == 1
                && VideoBeanSqlUtil.getInstance().searchAll().size() == 1 + VIDEOS.length
                && MusicBeanSqlUtil.getInstance().searchAll().size() == 1
                && FileBeanSqlUtil.getInstance().searchAll().size() == 1
                && !ApkBeanSqlUtil.getInstance().searchAll().isEmpty(), 10000));
        assertEquals("photo.png", ImageBeanSqlUtil.getInstance().searchAll().get(0).getName());
        Set<String> videos = new HashSet<>();
        for (VideoBean v : VideoBeanSqlUtil.getInstance().searchAll()) videos.add(v.getName());
        for (String ext : VIDEOS) assertTrue(ext, videos.contains("clip." + ext));
        assertTrue(videos.contains("clip.mp4"));
        assertEquals("song.mp3", MusicBeanSqlUtil.getInstance().searchAll().get(0).getName());
        FileBean doc = FileBeanSqlUtil.getInstance().searchAll().get(0);
        assertEquals("Text", doc.getFileType());
        // A document URL is the server address, /files/ and the file name, followed by a realpath
        // query. The URL is the failure message.
        assertTrue(doc.getUrl(), doc.getUrl().startsWith(mAddress + "/files/notes.txt?realpath="));
    }

    @Test
    public void copyPutsTheAddressOnTheClipboard() {
        mSend.findViewById(R.id.id_copy).performClick();
        ClipboardManager cm = (ClipboardManager) mSend.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must be exactly the address that TestDevice.start returned.
        assertEquals(mAddress, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareOffersTheQrImageThroughTheFileProvider() throws Exception {
        mSend.findViewById(R.id.bt_share).performClick();
        Intent chooser = shadowOf(TestDevice.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT. Its stream uri must use the app's
        // FileProvider authority and decode to an image 350 pixels wide.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixbenex.xiaadbtool.fileprovider", uri.getAuthority());
        try (InputStream in = mSend.getContentResolver().openInputStream(uri)) {
            assertEquals(350, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void tappingTheQrCodeEnlargesIt() {
        mSend.findViewById(R.id.id_zxing_code).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's first content child must be an ImageView with a drawable set, which is the
        // enlarged code.
        View content = ((ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) content).getDrawable());
    }

    @Test
    public void losingAndRegainingWifiTogglesTheNoWifiPanel() {
        View panel = mSend.findViewById(R.id.id_no_wifi_layout);
        assertEquals(View.GONE, panel.getVisibility());
        TestDevice.wifi(false);
        // The panel is checked right after TestDevice.wifi returns, so its visibility must already
        // be updated by then.
        assertEquals(View.VISIBLE, panel.getVisibility());
        TestDevice.wifi(true);
        assertEquals(View.GONE, panel.getVisibility());
        // A closed send screen hears no more of them.
        TestDevice.send.pause().stop().destroy();
        // Destroying the activity must unregister it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(mSend));
    }

    @Test
    public void keepAliveSwitchOpensTheLiveWallpaperPicker() {
        mSend.findViewById(R.id.id_save).performClick();
        Intent picker = shadowOf(TestDevice.app()).getNextStartedActivity();
        // The keep-alive switch starts the live-wallpaper change screen with this app's
        // LiveWallpaperService preselected.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(mSend, LiveWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void tipsOpenTheirSettingsAndOpenWifiTurnsWifiOn() {
        mSend.findViewById(R.id.id_tip_layout).performClick();
        // The overlay tip's intent is read from the application, while the app-details tip's
        // intent is read from the activity, because that is where each one is recorded.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(TestDevice.app()).getNextStartedActivity().getAction());
        mSend.findViewById(R.id.id_tip_layout1).performClick();
        Intent settings = shadowOf(mSend).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: uri points the settings screen at this app's own details page.
        assertEquals("package:" + mSend.getPackageName(), settings.getDataString());
        WifiManager wifi = (WifiManager) mSend.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off first, so the open-Wi-Fi button's effect can be seen.
        wifi.setWifiEnabled(false);
        assertFalse(wifi.isWifiEnabled());
        mSend.findViewById(R.id.id_open_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
    }
}
