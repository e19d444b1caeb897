package com.solsalia.callrecordercore;

import android.app.Application;

import com.solsalia.callrecordercore.preferences.MainPreferencesActivity;

/**
 * Sets the activities that Settings2 names for the rest of the app.
 */
public class CallRecorderApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Settings2.mainActivityClass = RecordingListActivity.class;
        Settings2.settingsActivity = MainPreferencesActivity.class;
    }
}
