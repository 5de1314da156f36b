package com.ixbenex.xiaadbtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixbenex.xiaadbtool.Activity.SendMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The README's start command: the app starts as a user starts it, shows its address and QR code
 * and serves; with -Dapp.hold=SECONDS it keeps serving that long.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromLauncherShowsAddressAndServes() throws Exception {
        // A picture and a document on the phone, for the scan and a browser to find.
        try (InputStream icon = TestDevice.app().getResources().openRawResource(R.drawable.icon)) {
            // The icon is a real image, so the picture scan finds it.
            TestDevice.file("Pictures/sample.png", icon.readAllBytes());
        }
        TestDevice.file("Documents/readme.txt", "小啊传输".getBytes(StandardCharsets.UTF_8));
        String address = TestDevice.start();
        SendMainActivity send = TestDevice.send.get();
        assertTrue(address, address.startsWith("http://127.0.0.1:"));
        assertEquals(address, ((TextView) send.findViewById(R.id.id_ip)).getText().toString());

        // The QR code on screen reads back as the address.
        Bitmap qr = ((BitmapDrawable) ((ImageView) send.findViewById(R.id.id_zxing_code)).getDrawable()).getBitmap();
        // ZXing reads the QR code from ARGB pixels, one int per pixel.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals(address, read);

        HttpURLConnection c = (HttpURLConnection) new URL(address + "/connect").openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes the whole body one token. An empty body throws
            // NoSuchElementException.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // This phone's server: its address and its storage root.
            assertTrue(body, body.contains(address));
            assertTrue(body, body.contains(Environment.getExternalStorageDirectory().getAbsolutePath()));
        }
        System.out.println("App started; send screen shows " + address + " (QR code too); serving.");

        // In seconds. The default, 0, ends the test here.
        long hold = Long.getLong("app.hold", 0);
        if (hold > 0) {
            System.out.println("Serving on " + address + " for " + hold + " s (try " + address
                    + "/connect or " + address + "/images?pagenum=1&pagesize=20).");
            long end = System.currentTimeMillis() + hold * 1000;
            while (System.currentTimeMillis() < end) {
                // Keeps running main-thread work every 50 ms, so the server keeps answering while
                // the test holds.
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        }
    }
}
