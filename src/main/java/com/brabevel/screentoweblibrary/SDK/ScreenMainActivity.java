/*
 * Runs the casting control screen: it shows the server address, the connect password and the
 * client count, plus a button that starts or stops streaming. It talks to the rest of the library
 * over EventBus. The button posts TRY_START or STOP, and the sticky BusMessages handler answers
 * TRY_START by asking the system for screen-capture permission, records HTTP server status in
 * ScreenSDK and handles image-generator errors. The granted result is kept in ScreenSDK's static
 * fields. On Android 10 and above RecordStreamService is started in the foreground; below that,
 * the projection is created here and STREAMING_START is posted. A StartTrackBean event runs the
 * same startRecording step.
 */
package com.brabevel.screentoweblibrary.SDK;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brabevel.screentoweblibrary.Core.ForegroundService;
import com.brabevel.screentoweblibrary.Core.RecordStreamService;
import com.brabevel.screentoweblibrary.Core.ScreenSDK;
import com.brabevel.screentoweblibrary.R;
import com.brabevel.screentoweblibrary.data.BusMessages;
import com.brabevel.screentoweblibrary.data.ScreenData;
import com.brabevel.screentoweblibrary.data.StartTrackBean;
import com.brabevel.yyviewsdklibrary.View.MyTitleView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ScreenMainActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "MainActivity00";
    /**
     * Ties the capture consent intent to its answer in onActivityResult. Any other request code is
     * ignored there.
     */
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 1;
    private TitleBarView mIdTitleBar;
    private TextView mTvIp;
    private TextView mTvPassword;
    private TextView mBtStart;
    private MyTitleView mTvConnect;
    private MyTitleView mTvPasswordTitle;
    /**
     * Static main-looper handler, used to delay the button refresh in onResume.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Also used with FLAG_ACTIVITY_REORDER_TO_FRONT to bring this screen forward when an
     * image-generator error arrives.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, ScreenMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._screen_activity_main);
        initView();

        // The check avoids registering the same subscriber twice, which EventBus rejects with an
        // exception. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onMenuClick(View view) {
                startActivity(new Intent(ScreenMainActivity.this,ScreenSettingsActivity.class));
            }

            @Override
            public void onBackClick(View view) {
                // Back tears down the whole SDK through destory before closing the screen, not
                // just this activity.
                YYScreenToWebSDK.getInstance().destory();
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity-running flag stays true only between onStart and onStop.
        YYScreenToWebSDK.getInstance().getAppData().setActivityRunning(true);
    }

    @Override
    protected void onResume() {
        super.onResume();


        Log.d(TAG, "mIsStreaming=11111"+ScreenSDK.getInstance().mIsStreaming);

        // The button's label and background are set from ScreenSDK.mIsStreaming 2000 ms after
        // resuming, not at once. The label reads "stop casting" while streaming and "start
        // casting" otherwise, with a red or normal background to match.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ScreenSDK.getInstance().mIsStreaming){
                    mBtStart.setText("停止投屏");
                    mBtStart.setBackgroundResource(R.drawable._screen_bt_press_red);
                }else{
                    mBtStart.setText("开始投屏");
                    mBtStart.setBackgroundResource(R.drawable._screen_bt_press);
                }
            }
        },2000);

        // Read from app data rather than ScreenSDK.getServerAddressText, so the no-WiFi fallback
        // text is not used here.
        mTvIp.setText(YYScreenToWebSDK.getInstance().getAppData().getServerAddress());

        mTvPassword.setText(ScreenData.getConnectPassword(this));

        mTvConnect.setTitle(ScreenSDK.getInstance().getConnectedClientsText());
    }

    /**
     * Sticky, so a BusMessages posted before registration is delivered as soon as the activity
     * registers. The cases that call removeStickyEvent stop the same message being delivered again
     * on a later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @Keep
    public void onMessageEvent(final BusMessages busMessage) {
        Log.d(TAG, "busMessage="+busMessage.getMessage());
        switch (busMessage.getMessage()) {
            case BusMessages.MESSAGE_ACTION_STREAMING_TRY_START:
                // Capture consent is requested only when WiFi is connected, no stream is running
                // and a projection manager exists. Otherwise the request is dropped without
                // feedback.
                EventBus.getDefault().removeStickyEvent(BusMessages.class);
                // Run MediaProjection if WiFi is already connected
                if (YYScreenToWebSDK.getInstance().getAppData().isWiFiConnected() && !YYScreenToWebSDK.getInstance().getAppData().isStreamRunning()) {
                    MediaProjectionManager manager = ForegroundService.getProjectionManager();
                    if (manager != null) {
                        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
                    }
                }

                break;

            // This case keeps the sticky event, so the port-in-use error is applied again whenever
            // the activity registers anew.
            case BusMessages.MESSAGE_STATUS_HTTP_ERROR_PORT_IN_USE:
                // Mark the HTTP server as failed if port is already in use
                ScreenSDK.getInstance().setHttpServerError(true);
                break;

            case BusMessages.MESSAGE_STATUS_HTTP_OK:
                EventBus.getDefault().removeStickyEvent(BusMessages.class);
                ScreenSDK.getInstance().setHttpServerError(false);

                break;

            case BusMessages.MESSAGE_STATUS_IMAGE_GENERATOR_ERROR:
                // Show dialog if RecordStreamService was stopped because of unknown image format error
                EventBus.getDefault().removeStickyEvent(BusMessages.class);
                // Send OFF state to terminate RecordStreamService
                EventBus.getDefault().post(new BusMessages(BusMessages.MESSAGE_ACTION_STREAMING_STOP));

                // Brings an existing instance of this screen to the front instead of stacking a
                // new one, then shows the error dialog on it.
                startActivity(ScreenMainActivity.getStartIntent(this)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                // Skips the dialog when the activity is finishing, since its window is going away.
                if (!isFinishing()) {
                    new AlertDialog
                            .Builder(this)
                            .setTitle(getString(R.string.main_activity_error_title))
                            .setMessage(getString(R.string.main_activity_error_msg_unknown_format))
                            .setIcon(R.drawable._screenic_main_activity_error_24dp)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        YYScreenToWebSDK.getInstance().getAppData().setActivityRunning(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mTvIp = findViewById(R.id.tv_ip);
        mTvPassword = findViewById(R.id.tv_password);
        mBtStart = findViewById(R.id.bt_start);
        mTvConnect = findViewById(R.id.tv_connect);

        mBtStart.setOnClickListener(this);

        mTvPasswordTitle = findViewById(R.id.tv_password_title);

        // Read once at creation, so the password setting only takes effect here when the activity
        // is recreated. The text itself is refreshed in onResume.
        if(ScreenData.getCheckPassword(this)){
            mTvPassword.setVisibility(View.VISIBLE);
            mTvPasswordTitle.setVisibility(View.VISIBLE);
        }else{
            mTvPassword.setVisibility(View.GONE);
            mTvPasswordTitle.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.bt_start){

            Log.d(TAG, "mIsStreaming="+ScreenSDK.getInstance().mIsStreaming);
            // Stopping clears the flag at once, before STOP is posted. Starting only posts
            // TRY_START, yet the label flips right away even though streaming still waits on user
            // consent; the delayed refresh in onResume later resets the label from the flag.
            if(ScreenSDK.getInstance().mIsStreaming){
                ScreenSDK.getInstance().setStreaming(false);
                EventBus.getDefault().post(new BusMessages(BusMessages
                        .MESSAGE_ACTION_STREAMING_STOP));
                mBtStart.setText("开始投屏");
                mBtStart.setBackgroundResource(R.drawable._screen_bt_press);
            }else{
                EventBus.getDefault().post(new BusMessages(BusMessages
                        .MESSAGE_ACTION_STREAMING_TRY_START));
                mBtStart.setText("停止投屏");
                mBtStart.setBackgroundResource(R.drawable._screen_bt_press_red);

            }

        }
    }


    /**
     * Opens the system screen-capture consent dialog; its answer comes back to onActivityResult
     * under REQUEST_CODE_SCREEN_CAPTURE.
     */
    private void requestPermission() {
        startActivityForResult(ForegroundService.getProjectionManager().createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a granted capture is handled. The result is copied into ScreenSDK's statics so that
        // startRecording, which may run later from a StartTrackBean event, can build the
        // projection from it.
        if (requestCode == REQUEST_CODE_SCREEN_CAPTURE && resultCode == Activity.RESULT_OK) {
            ScreenSDK.resultCode = resultCode;
            ScreenSDK.data = data;
            // On Android 10 (Q) and above a foreground RecordStreamService is started first. On
            // older versions the projection is created straight away.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                startForegroundService(new Intent(this, RecordStreamService.class));
            } else {
                startRecording();
            }
        }
    }


    private void startRecording() {
        // getMediaProjection gives null for an unusable result. In that case the failure is only
        // logged and STREAMING_START is not posted.
        MediaProjection mediaProjection = ForegroundService.getProjectionManager().getMediaProjection(ScreenSDK.resultCode, ScreenSDK.data);
        if (mediaProjection != null) {
            Log.d(TAG, "startRecord=0002");
            // Stored before STREAMING_START is posted, so the projection is already in place when
            // that message goes out.
            ForegroundService.setMediaProjection(mediaProjection);
            EventBus.getDefault().post(new BusMessages(BusMessages
                    .MESSAGE_ACTION_STREAMING_START));

        }else{
            Log.d(TAG, "startRecord=0003");
        }
    }

    /**
     * Non-sticky and delivered on the main thread. Each StartTrackBean builds the projection from
     * the stored permission result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onMessageEvent(StartTrackBean event) {
        startRecording();
    }

}
