/*
 * Hosts the connected device's eight pages behind a row of text tabs built at runtime. TABS gives
 * each tab's label and icon, and mFragments holds the page at the same index, so the two arrays
 * must stay in the same order. showTab colours the chosen tab, adds its page on first use, shows
 * it afterwards, and hides every other added page, so pages keep their state between switches. The
 * first page is loaded only after the window is laid out.
 */
package com.ixbenex.xiaadbtool.Dev;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbenex.xiaadbtool.Activity.BaseActivity;
import com.ixbenex.xiaadbtool.Dev.Fragment.Fragment_App;
import com.ixbenex.xiaadbtool.Dev.Fragment.Fragment_File;
import com.ixbenex.xiaadbtool.Dev.Fragment.Fragment_Folder;
import com.ixbenex.xiaadbtool.Dev.Fragment.Fragment_Image;
import com.ixbenex.xiaadbtool.Dev.Fragment.Fragment_Music;
import com.ixbenex.xiaadbtool.Dev.Fragment.Fragment_Past;
import com.ixbenex.xiaadbtool.Dev.Fragment.Fragment_Sceencut;
import com.ixbenex.xiaadbtool.Dev.Fragment.Fragment_Video;
import com.ixbenex.xiaadbtool.HttpServer.ApiEnum;
import com.ixbenex.xiaadbtool.R;

/**
 * 已连接设备：八个标签页，一次显示一个
 */
public class DevDetailActivity extends BaseActivity {
    /**
     * The index in this array is the index into mFragments and into the tab views, so reordering
     * one array means reordering the other.
     */
    private static final ApiEnum[] TABS = {ApiEnum.APP, ApiEnum.PNG, ApiEnum.VIDEO, ApiEnum.MUSIC,
            ApiEnum.DOC, ApiEnum.SD, ApiEnum.GETPAST, ApiEnum.SCREENCUT};
    private Fragment[] mFragments;
    private ViewGroup mIdTabs;
    /**
     * Starts at -1 so the first showTab(0) is not skipped as a repeat.
     */
    private int mIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //标签页每次新建（恢复的旧页面没有mContext），不恢复旧的
        super.onCreate(null);
        setContentView(R.layout.activity_dev_detail);
        ((TextView) findViewById(R.id.id_title)).setText(DevSDK.mIp);
        mFragments = new Fragment[]{new Fragment_App(this), new Fragment_Image(this), new Fragment_Video(this),
                new Fragment_Music(this), new Fragment_File(this), new Fragment_Folder(this),
                new Fragment_Past(this), new Fragment_Sceencut(this)};
        mIdTabs = findViewById(R.id.id_tabs);
        // These tabs must be the only children of id_tabs, since showTab finds tab i with
        // getChildAt(i).
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(TABS[i].getName());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 8, 24, 8);
            // Puts the tab's icon above its label.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, TABS[i].getImg(), 0, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            mIdTabs.addView(tab);
        }
        //窗口显示后再加载第一页（未显示的页面会丢弃请求结果）
        mIdTabs.post(new Runnable() {
            @Override
            public void run() {
                showTab(0);
            }
        });
    }

    private void showTab(int index) {
        // Tapping the current tab again does nothing.
        if (index == mIndex) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            ((TextView) mIdTabs.getChildAt(i)).setTextColor(i == index ? Color.BLUE : Color.DKGRAY);
            // A page is added the first time it is chosen; later it is only shown, and pages not
            // chosen are hidden rather than removed, so their views and data remain.
            if (i == index && !mFragments[i].isAdded()) {
                ft.add(R.id.id_content, mFragments[i]);
            } else if (i == index) {
                ft.show(mFragments[i]);
            } else if (mFragments[i].isAdded()) {
                ft.hide(mFragments[i]);
            }
        }
        // commit runs later on the main thread, but mIndex is updated now, so a quick second tap
        // on the same tab is ignored.
        ft.commit();
        mIndex = index;
    }
}
