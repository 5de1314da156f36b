/*
 * Robolectric tests for changing the HTTP port from the settings screen, reached through the send
 * screen's title bar. `enterPort` opens the settings activity from the intent the title-bar click
 * queues. It then opens the port dialog, checks that the dialog shows the stored port, types the
 * new value and confirms. Both tests call `TestDevice.start()` first, because `enterPort` reads
 * `TestDevice.send`. One test checks that a valid port is stored, that the server answers only
 * there, and that a screenshot taken through it matches the window. The other checks that a port
 * below 1024 is refused.
 */
package com.ixbenex.xiaadbtool.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brabevel.yyviewsdklibrary.View.MyButtomView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.google.gson.Gson;
import com.ixbenex.xiaadbtool.Bean.HttResBean;
import com.ixbenex.xiaadbtool.HttpServer.SearchSDK;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.TestDevice;
import com.ixbenex.xiaadbtool.Util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** From the send screen's title-bar menu, the user sets the port in the edit box. */
    private ActivityController<SettingActivity> enterPort(String port) {
        // `TestDevice.send` must already hold a started send activity, or this lookup has nothing
        // to search.
        TitleBarView bar = TestDevice.send.get().findViewById(R.id.id_title_bar);
        // The last child of the title bar is the control that leads to settings.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // Robolectric only records the started intent, so the settings activity is built by hand
        // from that intent on the next line.
        Intent next = shadowOf(TestDevice.app()).getNextStartedActivity();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, next).setup();
        SettingActivity settings = controller.get();
        settings.findViewById(R.id.id_port).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.editText);
        // The dialog opens pre-filled with the stored port.
        assertEquals(DataUtil.getHttpPort(settings) + "", edit.getText().toString());
        edit.setText(port);
        MyButtomView buttons = dialog.findViewById(R.id.id_my_buttomview);
        // The last child of the button row is the confirm button.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        return controller;
    }

    /**
     * Returns the HTTP status code, with a 2-second connect timeout. A port with nothing listening
     * makes `getResponseCode` throw an `IOException` instead of returning.
     */
    private static int status(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(2000);
        return c.getResponseCode();
    }

    @Test
    public void newPortIsKeptAndTheServerMovesToIt() throws Exception {
        String old = TestDevice.start();
        // For example, a stored port of 8080 gives 8091, so the new port always differs from the
        // one the server is on.
        int newPort = DataUtil.getHttpPort(TestDevice.app()) + 11;
        ActivityController<SettingActivity> settings = enterPort(newPort + "");
        assertEquals(newPort, DataUtil.getHttpPort(TestDevice.app()));
        String address = SearchSDK.getInstance().getServerAddress();
        assertEquals("http://127.0.0.1:" + newPort, address);
        assertEquals(200, status(address + "/connect"));
        try {
            // The old address must refuse the connection; reaching `fail` means a status came
            // back.
            status(old + "/connect");
            fail("the old port still answers");
        } catch (IOException expected) {
        }

        // Back to the send screen: a screenshot on the new port is a PNG of it.
        settings.pause();
        TestDevice.send.pause().resume();
        settings.stop().destroy();
        // `TestDevice.http` returns the body as bytes at index 1; here it is the JSON reply for a
        // screenshot request.
        HttResBean shot = new Gson().fromJson(new String((byte[]) TestDevice.http(address + "/screencut")[1], "UTF-8"), HttResBean.class);
        assertTrue(shot.getMsg(), shot.isSuccess());
        // The object list is turned back into a JSON tree to read its `url` field, which points at
        // the PNG.
        String url = new Gson().toJsonTree(shot.getData().getObjectList()).getAsJsonObject().get("url").getAsString();
        Object[] png = TestDevice.http(url);
        Bitmap bitmap = BitmapFactory.decodeByteArray((byte[]) png[1], 0, ((byte[]) png[1]).length);
        View window = TestDevice.send.get().getWindow().getDecorView();
        // The screenshot must have the same size as the send screen's decor view.
        assertEquals(window.getWidth(), bitmap.getWidth());
        assertEquals(window.getHeight(), bitmap.getHeight());
    }

    @Test
    public void portOutOfRangeIsRefused() throws Exception {
        TestDevice.start();
        int before = DataUtil.getHttpPort(TestDevice.app());
        // Port 80 lies below 1024, so it is refused: the stored port stays as it was and a toast
        // names the allowed range.
        enterPort("80");
        assertEquals(before, DataUtil.getHttpPort(TestDevice.app()));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("1024-65535"));
    }
}
