/*
 * Builds the main settings from main_prefs. The fragment listens both for clicks on cloud_settings
 * and for changes to app-theme. Each callback is registered on one preference only, so neither
 * checks which preference called it. A theme change is stored and then restarts the app.
 */
package com.solsalia.callrecordercore.preferences;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.cloud.CloudHelper;
import com.with.recordercalling.R;

/**
 * The main settings: the entries of the other settings screens, the cloud settings and the general settings.
 */
public class MainPreferenceFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.main_prefs);
        findPreference("cloud_settings").setOnPreferenceClickListener(this);
        findPreference("app-theme").setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every click opens the cloud settings, since this listener is registered only on
        // cloud_settings.
        CloudHelper.openCloudSettings(getActivity());
        return true;
    }

    /**
     * A new theme restarts the app, so its screens are made again with the theme.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Stored before the restart, which reads it.
        RecordingUtils.setString(getActivity(), "app-theme", (String) newValue);
        RecordingUtils.restartApp(getActivity());
        // Returning true also lets the preference record the new value itself.
        return true;
    }
}
