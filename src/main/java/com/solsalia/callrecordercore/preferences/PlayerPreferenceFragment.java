/*
 * Preference screen whose items all come from the player_prefs XML resource; it adds no listeners,
 * so the preference library stores each choice by itself.
 */
package com.solsalia.callrecordercore.preferences;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.with.recordercalling.R;

/**
 * The player settings: which player plays the recordings.
 */
public class PlayerPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.player_prefs);
    }
}
