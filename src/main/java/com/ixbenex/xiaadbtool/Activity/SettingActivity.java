/*
 * Shows the stored HTTP port and lets the user change it in an edit dialog. A new port is parsed
 * and checked against 1024-65535, then stored. After that, the cached address is cleared, base
 * data is rebuilt and the server restarted, in that order. Only then do the row and a success
 * toast show the new port.
 */
package com.ixbenex.xiaadbtool.Activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.MyNameDetailView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.ixbenex.xiaadbtool.AD.MyApp;
import com.ixbenex.xiaadbtool.HttpServer.SearchSDK;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.DataUtil;
import com.ixbenex.xiaadbtool.Util.LayoutDialogUtil;

/**
 * Settings of the send side: the HTTP server's port.
 */
public class SettingActivity extends BaseActivity {

    TitleBarView mIdTitleBar;
    MyNameDetailView mIdPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdPort = findViewById(R.id.id_port);
        // Read from DataUtil on each create, so the row shows the stored value.
        mIdPort.setDetail(DataUtil.getHttpPort(this) + "");
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onMenuClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });
        mIdPort.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                editPort();
            }

            @Override
            public void onChecked(boolean isChecked) {

            }
        });
    }

    private void editPort() {
        LayoutDialogUtil.getInstance().edit(this, InputType.TYPE_CLASS_NUMBER, "服务端口", "1024-65535",
                DataUtil.getHttpPort(this) + "", new LayoutDialogUtil.EditMethod() {
                    @Override
                    public void edit(String value) {
                        int port;
                        try {
                            port = Integer.parseInt(value.trim());
                        } catch (NumberFormatException e) {
                            // Text that is not a number becomes -1, so the range check below
                            // rejects it; "80" fails and "8080" passes.
                            port = -1;
                        }
                        // Ports below 1024 need root on a phone.
                        if (port < 1024 || port > 65535) {
                            ToastUtil.warning("端口范围：1024-65535");
                            return;
                        }
                        // Stored first, so initBaseData and startHttpServer read the new port.
                        DataUtil.setHttpPort(SettingActivity.this, port);
                        // The address holds the port; the rescan rebuilds the tables' URLs with it.
                        SearchSDK.getInstance().clearCachedAddress();
                        MyApp.getInstance().initBaseData();
                        // Comes after the rescan, so the server and the rebuilt URLs agree on the
                        // port.
                        MyApp.getInstance().startHttpServer();
                        mIdPort.setDetail(port + "");
                        ToastUtil.success("端口已修改为：" + port);
                    }
                });
    }
}
