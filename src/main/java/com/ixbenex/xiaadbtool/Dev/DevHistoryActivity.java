/*
 * Lets the user connect to a sender, either by typing its address or by picking a saved one. Both
 * paths go through connect(), which asks DevSDK for the /connect reply. On success it stores the
 * address and storage root in DevSDK's static fields, saves or replaces the history row, and opens
 * DevDetailActivity. onResume rebuilds the history list each time, so returning from a device
 * shows its new connect time.
 */
package com.ixbenex.xiaadbtool.Dev;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixbenex.xiaadbtool.Activity.BaseActivity;
import com.ixbenex.xiaadbtool.Bean.SQL.ConnectBean;
import com.ixbenex.xiaadbtool.Bean.SQL.ConnectBeanSqlUtil;
import com.ixbenex.xiaadbtool.R;
import com.ixbenex.xiaadbtool.Util.LayoutDialogUtil;
import com.ixbenex.xiaadbtool.Util.LogUtil;
import com.ixbenex.xiaadbtool.Util.TimeUtils;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接设备：输入发送端显示的地址，或从连接记录中选择
 */
public class DevHistoryActivity extends BaseActivity {
    private static final String TAG = "DevHistoryActivity";
    private ListView mIdListview;
    private View mIdEmpty;
    /**
     * Rows are built from this list in the same order, so a clicked position indexes the matching
     * entry.
     */
    private List<ConnectBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_history);
        mIdListview = findViewById(R.id.id_listview);
        mIdEmpty = findViewById(R.id.id_empty);
        findViewById(R.id.id_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutDialogUtil.getInstance().edit(DevHistoryActivity.this, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
                        "连接设备", "发送端显示的地址，如 http://IP:端口", "", new LayoutDialogUtil.EditMethod() {
                            @Override
                            public void edit(String value) {
                                connect(value);
                            }
                        });
            }
        });
        mIdListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reconnects with the address exactly as it was saved.
                connect(mList.get(position).getIp());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //连接记录，最近的在前
        mList = ConnectBeanSqlUtil.getInstance().searchAll();
        Collections.reverse(mList);
        List<Map<String, String>> rows = new ArrayList<>();
        for (ConnectBean bean : mList) {
            Map<String, String> row = new HashMap<>();
            row.put("name", bean.getName() + "  " + bean.getIp());
            row.put("time", "上次连接：" + bean.getTime());
            rows.add(row);
        }
        // The name and time keys fill the two text lines of the platform's two-line list item.
        mIdListview.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "time"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The empty view appears only when there is no history.
        mIdEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void connect(final String ip) {
        LoadingDialog.show(this, LoadingDialog.DialogType.CENTER, true, "正在连接……");
        DevSDK.getInstance().connectDev(ip, new DevSDK.OnConnectListListener() {
            @Override
            public void result(boolean isSuccess, String msg, ConnectBean bean) {
                LoadingDialog.hidden();
                LogUtil.d(TAG, "连接：" + ip + "：" + isSuccess + "：" + msg);
                // Both a success flag and a reply object are required; either missing counts as a
                // failure.
                if (!isSuccess || bean == null) {
                    ToastUtil.err("连接失败：" + msg);
                    return;
                }
                // Set before the detail activity starts, since it reads mIp for its title.
                DevSDK.mIp = ip;
                DevSDK.mSDPath = bean.getSdPath();
                // Saved with a null id and the address as typed, so the UNIQUE ip constraint
                // replaces any earlier row for the same address and moves it to the end of the id
                // order.
                ConnectBeanSqlUtil.getInstance().add(new ConnectBean(null, ip, bean.getName(), bean.getSdPath(), TimeUtils.getTime(System.currentTimeMillis())));
                startActivity(new Intent(DevHistoryActivity.this, DevDetailActivity.class));
            }
        });
    }
}
