/*
 * Loads the activity_main_res_json layout and starts the shared TestHttpServer singleton, calling
 * initServer with this activity before start. onDestroy only defers to the superclass, so nothing
 * here stops the server.
 */
package com.ixbenex.xiaadbtool.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixbenex.xiaadbtool.HttpServer.TestHttpServer;
import com.ixbenex.xiaadbtool.R;

public class Demo2MainActivityResponJson extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_res_json);

        TestHttpServer instance = TestHttpServer.getInstance();
        instance.initServer(this);
        instance.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
