/*
 * Runs a foreground service that loads the saved user profile when it is created and then stays in
 * the foreground with a persistent notification. A bound client reaches the running instance
 * through BackServiceBinder.getService. When destroyed, the service leaves the foreground and
 * removes its notification.
 */
package com.zalsatix.bms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class BackService extends Service {
    private final IBinder mBinder = new BackServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The profile is read from the file userInfo in the app's internal files directory before
        // the service goes foreground.
        UserData.readUserProfile(getFilesDir() + "/userInfo");

        // From API 26 on, the foreground notification is posted on its own channel with id 2.
        // Otherwise a bare notification with id 1 is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChanel();
        } else {
            Notification notification = new Notification();
            startForeground(1, notification);
        }
    }

    private void createNotificationChanel() {
        // The channel is created with IMPORTANCE_NONE and the notification is given IMPORTANCE_MIN
        // as its priority, keeping it as low-key as those settings allow.
        String NOTIFICATION_CHANNEL_ID = "Location channel id";
        String channelName = "Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder nobuilder = new NotificationCompat.Builder(this,
                NOTIFICATION_CHANNEL_ID);
        Notification notification = nobuilder.setOngoing(true)
                .setContentTitle("Location updates:")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after its process is killed,
        // calling onStartCommand again with a null intent.
        return START_STICKY;
    }

    public class BackServiceBinder extends Binder {
        BackService getService() {
            return BackService.this;
        }
    }

    public void stopService() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }


    @Override
    public void onDestroy() {
        stopService();
        super.onDestroy();
    }
}
