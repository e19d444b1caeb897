/*
 * Hosts the settings screens in one container under a toolbar. The first screen is chosen once
 * from the "action" extra. Nested screens are pushed on the back stack with a breadcrumb title,
 * and onBackStackChanged sets the window title from the top entry. A static flag set by
 * onAppRestarted makes a surviving instance recreate itself once on its next resume.
 */
package com.solsalia.callrecordercore.preferences;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;

import com.solsalia.callrecordercore.RecordingUtils;
import com.with.recordercalling.R;

/**
 * Hosts the settings screens. It opens on the main settings, or on the player settings when the extra "action" is
 * "player_prefs". An entry with a fragment opens that screen on the back stack.
 */
public class MainPreferencesActivity extends AppCompatActivity implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, FragmentManager.OnBackStackChangedListener {

    /**
     * Set by onAppRestarted. A settings screen that was open during the restart rebuilds itself when it comes
     * back, so it shows the new theme.
     */
    private static boolean appRestarted = false;
    /**
     * The title shown when the back stack is empty. onCreate switches it for the player settings.
     */
    private int rootTitle = R.string.settings;

    public static void onAppRestarted() {
        appRestarted = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the views are made.
        RecordingUtils.applyTheme(this);
        // The overlay is applied after the app theme, with force true, so its attributes win.
        getTheme().applyStyle(R.style.PreferencesThemeOverlay, true);
        super.onCreate(savedInstanceState);
        // This instance is already built with the current theme, so an earlier restart needs no
        // recreate.
        appRestarted = false;
        setContentView(R.layout.activity_preferences);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Calling equals on the literal also handles a missing extra, which opens the main
        // settings.
        boolean playerPrefs = "player_prefs".equals(getIntent().getStringExtra("action"));
        if (playerPrefs) {
            rootTitle = R.string.player_settings;
        }
        // The first fragment is added only on a fresh start. After a restore, the fragment manager
        // brings back the previous screens itself.
        if (savedInstanceState == null) {
            Fragment fragment = playerPrefs ? new PlayerPreferenceFragment() : new MainPreferenceFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.preferences_container, fragment).commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Called once by hand, so the title is right before any back stack change, including a
        // restored stack.
        onBackStackChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appRestarted) {
            appRestarted = false;
            // The flag is cleared before recreate, so the new instance does not recreate again.
            recreate();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // The screen class comes from the preference's fragment attribute by name.
        Fragment fragment = Fragment.instantiate(this, pref.getFragment());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.preferences_container, fragment)
                .setBreadCrumbTitle(pref.getTitle())
                .addToBackStack(pref.getKey())
                .commit();
        return true;
    }

    /**
     * The title is the one of the screen on top.
     */
    @Override
    public void onBackStackChanged() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count > 0) {
            // The top entry is the last one. With two entries, entry 1 gives the title.
            setTitle(manager.getBackStackEntryAt(count - 1).getBreadCrumbTitle());
        } else {
            setTitle(rootTitle);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back: it pops one screen, or closes the activity at the root.
        onBackPressed();
        return true;
    }
}
