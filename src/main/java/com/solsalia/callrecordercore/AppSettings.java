package com.solsalia.callrecordercore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.with.recordercalling.R;

/**
 * The settings kept in memory: the cloud auth key. reload reads them from the preferences, save
 * writes them back.
 */
public class AppSettings {
    private static AppSettings instance;

    private final SharedPreferences prefs;
    private String authKey;

    private AppSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        reload();
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null)
            instance = new AppSettings(context);
        return instance;
    }

    public synchronized void reload() {
        authKey = prefs.getString("dropbox_auth_key", "");
    }

    public synchronized void save() {
        prefs.edit().putString("dropbox_auth_key", authKey).commit();
    }

    public synchronized void setAuthKey(String authKey) {
        this.authKey = authKey;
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
