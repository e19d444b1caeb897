package com.solsalia.audioservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Started and bound player service. It is in the foreground, with a notification, while its player
 * plays, so playback goes on when the screen is left. The "recorderservice.background_check"
 * command, sent when the screen leaves, stops the service when nothing plays; playback that ends
 * while no screen is bound stops it too.
 */
public class MediaService extends Service {

    public static final String ACTION_BACKGROUND_CHECK = "recorderservice.background_check";
    private static final String CHANNEL_ID = "media_player";
    private static final int NOTIFICATION_ID = 4201;

    private final ServicePlayer player = new ServicePlayer(this);
    private final LocalBinder binder = new LocalBinder();
    private volatile boolean bound = false;

    public class LocalBinder extends Binder {
        public ServicePlayer getPlayer() {
            return player;
        }
    }

    public static void sendCommand(Context context, String action) {
        Intent intent = new Intent(context, MediaService.class).setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start through startForegroundService must enter the foreground, even when it leaves it
        // again at once.
        startForeground(NOTIFICATION_ID, createNotification());
        if (!player.isPlaying()) {
            stopForeground(true);
            if (intent != null && ACTION_BACKGROUND_CHECK.equals(intent.getAction())) {
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return true;
    }

    @Override
    public void onDestroy() {
        player.stop();
        super.onDestroy();
    }

    void startForegroundPlayback() {
        startForeground(NOTIFICATION_ID, createNotification());
    }

    void stopForegroundPlayback() {
        stopForeground(true);
        if (!bound) {
            stopSelf();
        }
    }

    private Notification createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_player_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_player)
                .setContentTitle(getString(R.string.player_notification_title))
                .setOngoing(true);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
