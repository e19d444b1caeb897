/*
 * Screen showing the recording_modes string array as a single-choice list whose row position is
 * the mode number. launch() passes the mode to tick as an intent extra. Picking a row stores that
 * position, notifies the settings listeners and closes the screen.
 */
package com.solsalia.callrecordercore.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.SettingsNotifier;
import com.with.recordercalling.R;

/**
 * Lets the user choose the recording mode, stored as the int "recording_mode": 0 manual, 1 automatic. Mode 2, the
 * built-in recorder, is set by the built-in recorder switch.
 */
public class RecordingModePreferenceActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static void launch(Activity activity, int mode) {
        Intent intent = new Intent(activity, RecordingModePreferenceActivity.class);
        intent.putExtra("mode", mode);
        RecordingUtils.startActivitySafely(activity, intent, "RecordingModePrefAct");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so the window is created with it.
        RecordingUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.recording_mode);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.recording_modes)));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The extra wins; without it the stored mode is used, and 1 when none is stored.
        int mode = getIntent().getIntExtra("mode", RecordingUtils.getInt2(this, "recording_mode", 1));
        // A mode with no row, such as 2 when the array has two entries, leaves no row ticked.
        if (mode < listView.getCount()) {
            listView.setItemChecked(mode, true);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 stores mode 0 and row 1 stores mode 1, so the array order must match the mode
        // numbers.
        RecordingUtils.setInt(this, "recording_mode", position);
        SettingsNotifier.notifyChanged(this);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
