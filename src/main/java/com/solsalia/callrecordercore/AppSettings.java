package com.solsalia.callrecordercore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.with.recordercalling.R;

/**
 * The app's settings as a whole: reload picks up what another process stored, save writes pending
 * changes to storage.
 */
public class AppSettings {
    private static AppSettings instance;

    private final Context context;

    private AppSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null)
            instance = new AppSettings(context);
        return instance;
    }

    public void reload() {
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
    }

    public void save() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().commit();
    }

    /**
     * Needs API 26; the channel's name is the app's own for background work.
     */
    public static void createNotificationChannel(Context context, String channelId) {
        NotificationChannel channel = new NotificationChannel(channelId,
                context.getString(R.string.notification_channel_sync_name), NotificationManager.IMPORTANCE_LOW);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
