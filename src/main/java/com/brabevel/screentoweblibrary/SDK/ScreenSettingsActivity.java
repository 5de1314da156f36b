/*
 * Shows and edits the screen-to-web server settings kept in ScreenData: port, timeout, background
 * color, JPEG size and quality, and four switches. onCreate binds the widgets in initView and then
 * attaches listeners in setClick. onResume runs after onCreate and reloads every widget from
 * ScreenData, so values changed elsewhere appear whenever the screen comes back. Each listener
 * writes its value straight to ScreenData, always through the context held by the YYScreenToWebSDK
 * singleton. That context is set only by its start method and is null before then.
 */
package com.brabevel.screentoweblibrary.SDK;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brabevel.screentoweblibrary.R;
import com.brabevel.screentoweblibrary.data.ScreenData;
import com.brabevel.yycolorpickerlibrary.Core.YYColorPickerSDK;
import com.brabevel.yyviewsdklibrary.Dialog.interfaces.OnInputConfirmListener;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.MyNameDetailView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.YYSDK;

public final class ScreenSettingsActivity extends AppCompatActivity {

    /**
     * Required length of the connection password; onConfirm refuses any other length, so "123" and
     * "12345" are rejected and "1234" is stored.
     */
    private final static int PIN_DIGITS_COUNT = 4;
    /**
     * Inclusive lower bound for the port: 1025 is accepted, 1024 only shows the range warning. It
     * also appears in the dialog hint.
     */
    private final static int MIN_PORT_NUMBER = 1025;
    /**
     * Inclusive upper bound: 65534 is accepted, 65535 is rejected by the same check.
     */
    private final static int MAX_PORT_NUMBER = 65534;

    TitleBarView mIdTitleBar;
    MyNameDetailView mIdServerPort;
    MyNameDetailView mIdServerTimeOut;
    MyNameDetailView mIdServerBgColor;
    ImageView mIdServerBgColorImg;
    SeekBar mSeekbarSize;
    SeekBar mSeekbarQuality;
    MyNameDetailView mIdCheckPassword;
    MyNameDetailView mIdCheckAutoBack;
    MyNameDetailView mIdCheckAutoStop;
    MyNameDetailView mIdCheckMjpeg;
    LinearLayout mLayoutMainView;

    @Override
    public void onResume() {
        super.onResume();

        // 刷新Ui数据
        mIdServerPort.setDetail("当前端口:" + ScreenData.getServerPort(YYScreenToWebSDK.getInstance().getContext()));
        mIdServerTimeOut.setDetail("超时时间:" + ScreenData.getServerTimeOut(YYScreenToWebSDK.getInstance().getContext()) + "毫秒");

        // 显示当前背景颜色
        int bgColor = Color.parseColor(ScreenData.getBgColor(YYScreenToWebSDK.getInstance().getContext()));
        // SRC_ATOP tints the swatch, as the picker callback's default mode does.
        mIdServerBgColorImg.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);

        // The seek bar listeners were attached in onCreate. If a value differs from the bar's
        // current one, these calls fire onProgressChanged, which writes the same value back to
        // ScreenData. A stored value outside the bar's range is clamped, and the clamped value is
        // what gets written.
        mSeekbarSize.setProgress(ScreenData.getJpegSize(YYScreenToWebSDK.getInstance().getContext()));
        mSeekbarQuality.setProgress(ScreenData.getJpegQuality(YYScreenToWebSDK.getInstance().getContext()));

        mIdCheckAutoBack.setChecked(ScreenData.getAutoBack(YYScreenToWebSDK.getInstance().getContext()));
        mIdCheckAutoStop.setChecked(ScreenData.getAutoStop(YYScreenToWebSDK.getInstance().getContext()));
        mIdCheckMjpeg.setChecked(ScreenData.getCheckMjpeg(YYScreenToWebSDK.getInstance().getContext()));
        mIdCheckPassword.setChecked(ScreenData.getCheckPassword(YYScreenToWebSDK.getInstance().getContext()));
        // The detail line shows the stored password even while the password switch is off.
        mIdCheckPassword.setDetail("当前连接密码：" + ScreenData.getConnectPassword(YYScreenToWebSDK.getInstance().getContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id that initView looks up. findViewById returns null for a
        // missing id, and the later calls on that field would then throw NullPointerException.
        setContentView(R.layout._screen_activity_setting);

        // Must run before setClick and before onResume, because both use the fields it fills.
        initView();

        // 标题栏点击事件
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

        setClick();

    }

    /**
     * Caches each widget from the inflated layout into the fields. It only works after
     * setContentView; before that, every lookup returns null.
     */
    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdServerPort = findViewById(R.id.id_server_port);
        mIdServerTimeOut = findViewById(R.id.id_server_time_out);
        mIdServerBgColor = findViewById(R.id.id_server_bg_color);
        mIdServerBgColorImg = findViewById(R.id.id_server_bg_color_img);
        mSeekbarSize = findViewById(R.id.seekbar_size);
        mSeekbarQuality = findViewById(R.id.seekbar_quality);
        mIdCheckPassword = findViewById(R.id.id_check_password);
        mIdCheckAutoBack = findViewById(R.id.id_check_auto_back);
        mIdCheckAutoStop = findViewById(R.id.id_check_auto_stop);
        mIdCheckMjpeg = findViewById(R.id.id_check_mjpeg);
        mLayoutMainView = findViewById(R.id.layout_main_view);
    }

    private void setClick() {
        // 端口设置
        mIdServerPort.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onChecked(boolean isChecked) {

            }

            @Override
            public void onItemClick(View view) {
                // The dialog is prefilled with the stored port, and its hint shows the accepted
                // range as "1025~65534".
                YYSDK.getInstance().showEdit(ScreenSettingsActivity.this, "端口", "范围：" + MIN_PORT_NUMBER + "~" + MAX_PORT_NUMBER,
                        "" + ScreenData.getServerPort(YYScreenToWebSDK.getInstance().getContext()), new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                try {
                                    // Non-numeric input, or a number outside the int range, lands
                                    // in the catch: the stored port stays unchanged and the range
                                    // is shown.
                                    int port = Integer.parseInt(text);
                                    // For example, "8080" is stored and the detail line is re-read
                                    // from storage, while "80" falls below the minimum and only
                                    // produces a warning.
                                    if (port < MIN_PORT_NUMBER || port > MAX_PORT_NUMBER) {
                                        ToastUtil.warning("范围：" + MIN_PORT_NUMBER + "~" + MAX_PORT_NUMBER);
                                    } else {
                                        ScreenData.setServerPort(YYScreenToWebSDK.getInstance().getContext(), port);
                                        mIdServerPort.setDetail("当前端口:" + ScreenData.getServerPort(YYScreenToWebSDK.getInstance().getContext()));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    ToastUtil.warning("范围：" + MIN_PORT_NUMBER + "~" + MAX_PORT_NUMBER);
                                }
                            }
                        });
            }
        });

        // 超时时间
        mIdServerTimeOut.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onChecked(boolean isChecked) {

            }

            @Override
            public void onItemClick(View view) {
                // The timeout is parsed but not range-checked, so zero or a negative number is
                // stored as entered. The detail line is not refreshed here; the new value appears
                // on the next onResume.
                YYSDK.getInstance().showEdit(ScreenSettingsActivity.this, "超时时间", "请输入超时时间，单位毫秒", ScreenData.getServerTimeOut(YYScreenToWebSDK.getInstance().getContext()) + "", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        try {
                            ScreenData.setServerTimeOut(YYScreenToWebSDK.getInstance().getContext(), Integer.parseInt(text));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            ToastUtil.warning("请输入超时时间，单位毫秒");
                        }
                    }
                });
            }
        });

        // 背景颜色
        mIdServerBgColor.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onChecked(boolean isChecked) {

            }

            @Override
            public void onItemClick(View view) {
                // The picker always opens at black, not at the stored color.
                YYColorPickerSDK.getInstance().choseColor(ScreenSettingsActivity.this, Color.BLACK, true, new YYColorPickerSDK.OnColorListener() {
                    @Override
                    public void result(int result, String hex) {
                        // The picked hex is saved first, then read back and parsed, so the swatch
                        // reflects the persisted value in the same way onResume draws it.
                        ScreenData.setBgColor(YYScreenToWebSDK.getInstance().getContext(),hex);
                        int bgColor = Color.parseColor(ScreenData.getBgColor(YYScreenToWebSDK.getInstance().getContext()));
                        mIdServerBgColorImg.setColorFilter(bgColor);
                    }
                });
            }
        });

        // jpeg大小
        mSeekbarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change is saved at once, including drags and the setProgress
                // calls in onResume. Nothing waits for onStopTrackingTouch.
                ScreenData.setJpegSize(YYScreenToWebSDK.getInstance().getContext(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // jpg质量
        mSeekbarQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The quality is saved as the raw progress value, so its range is whatever the bar
                // allows.
                ScreenData.setJpegQuality(YYScreenToWebSDK.getInstance().getContext(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 自动返回开关
        mIdCheckAutoBack.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onChecked(boolean isChecked) {
                // The switch state is persisted directly, with no confirmation step.
                ScreenData.setAutoBack(YYScreenToWebSDK.getInstance().getContext(), isChecked);
            }

            @Override
            public void onItemClick(View view) {

            }
        });

        // 自动停止开关
        mIdCheckAutoStop.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onChecked(boolean isChecked) {
                ScreenData.setAutoStop(YYScreenToWebSDK.getInstance().getContext(), isChecked);
            }

            @Override
            public void onItemClick(View view) {

            }
        });

        // MJPEG检测开关
        mIdCheckMjpeg.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onChecked(boolean isChecked) {
                ScreenData.setCheckMjpeg(YYScreenToWebSDK.getInstance().getContext(), isChecked);
            }

            @Override
            public void onItemClick(View view) {

            }
        });

        // 连接密码开关
        mIdCheckPassword.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onChecked(boolean isChecked) {
                // The flag is written as true before the dialog appears. If the dialog closes
                // without onConfirm, the flag stays on and the previous password is kept.
                if (isChecked) {
                    // 写入数据
                    ScreenData.setCheckPassword(YYScreenToWebSDK.getInstance().getContext(), true);

                    String configPIN = ScreenData.getConnectPassword(YYScreenToWebSDK.getInstance().getContext());
                    // The dialog is prefilled with the stored password, so confirming it unchanged
                    // saves the same value again.
                    YYSDK.getInstance().showEdit(ScreenSettingsActivity.this, "连接密码", "请输入连接密码，长度为" + PIN_DIGITS_COUNT + "位", configPIN, new OnInputConfirmListener() {
                        @Override
                        public void onConfirm(String text) {
                            // 如果密码为空
                            if (TextUtils.isEmpty(text)) {
                                ToastUtil.warning("密码不能为空");
                                return;
                            }
                            // Only the length is tested: "1234" is stored, while "123" or "12345"
                            // gets the length warning and nothing is saved.
                            if (text.length() != PIN_DIGITS_COUNT) {
                                ToastUtil.warning("密码长度为" + PIN_DIGITS_COUNT + "位！");
                                return;
                            }
                            try {
                                ScreenData.setConnectPassword(YYScreenToWebSDK.getInstance().getContext(), text);
                                // The detail line is re-read from storage after the write,
                                // matching what onResume shows.
                                mIdCheckPassword.setDetail("当前连接密码：" + ScreenData.getConnectPassword(YYScreenToWebSDK.getInstance().getContext()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Switching off clears only the flag. The stored password stays and is offered
                    // again as the prefill when the switch is turned back on.
                    ScreenData.setCheckPassword(YYScreenToWebSDK.getInstance().getContext(), false);
                }
            }

            @Override
            public void onItemClick(View view) {

            }
        });
    }
}
