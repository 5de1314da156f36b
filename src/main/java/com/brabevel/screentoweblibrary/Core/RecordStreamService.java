/*
 * Runs screen recording as a foreground service: each start command builds a notification, puts
 * the service in the foreground with it, then posts a StartTrackBean(true) event on the default
 * EventBus. Tapping the notification opens ScreenMainActivity. On Android 8.0 and later the
 * notification goes through a silent, high-importance channel. onDestroy removes the foreground
 * notification.
 */
package com.brabevel.screentoweblibrary.Core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brabevel.screentoweblibrary.R;
import com.brabevel.screentoweblibrary.SDK.ScreenMainActivity;
import com.brabevel.screentoweblibrary.data.StartTrackBean;

import org.greenrobot.eventbus.EventBus;

public class RecordStreamService extends Service {
    private static final String TAG = "RecordStreamService";
    private boolean hasSetBackBitmap;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Despite its name, this call enters the foreground; it runs before the event is posted,
        // so the service is already in the foreground when subscribers receive it.
        createNotificationChannel();
        EventBus.getDefault().post(new StartTrackBean(true));
        return super.onStartCommand(intent, flags, startId);
    }

    private Notification getNotification() {

        Intent intent = ScreenMainActivity.getStartIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With FLAG_UPDATE_CURRENT, repeat calls with request code 0 replace the existing pending
        // intent's extras, and FLAG_IMMUTABLE keeps the sender from altering the intent.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int smallIcon = R.drawable._screenic_service_notification_24dp;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0及以上
            // The channel id is the package name with "id_" appended, so every call reuses the
            // same channel instead of creating a new one.
            String id = getPackageName() + "id_";
            String name = getPackageName() + "name_";
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setDescription("重要通知");
            // On 8.0 and later the channel's settings, not the builder's, decide sound and
            // vibration, so both are turned off here.
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            notification =
                    new NotificationCompat.Builder(this, id)
                            .setContentTitle("录屏中……")//标题
                            .setContentIntent(pIntent)
                            .setContentTitle("录屏中……")//标题
                            .setContentText("点此打开主页")//显示的内容
                            .setSmallIcon(smallIcon)
                            .setWhen(System.currentTimeMillis())//何时发出提醒
                            .setAutoCancel(true)
                            .setVibrate(new long[]{0})
                            .setSound(null)
                            .build();
        } else {//Android 8.0以下
            // Below 8.0 there are no channels, and the platform builder's own settings apply.
            Notification.Builder builder = new Notification.Builder(this)
                    .setContentIntent(pIntent)
                    .setContentTitle("录屏中……")//标题
                    .setContentText("点此打开主页")//显示的内容
                    .setSmallIcon(smallIcon)
                    .setWhen(System.currentTimeMillis())//何时发出提醒
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0})
                    .setSound(null);
            notification = builder.build();
        }
        return notification;

    }

    private void createNotificationChannel() {
        Log.d(TAG, "createNotificationChannel");
        // startForeground rejects an id of 0, and the same id must be used to update this
        // notification later.
        startForeground(990, getNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification.
        stopForeground(true);
    }
}
