/*
 * Loads all recordings into an in-memory list shown through an ArrayAdapter, and reloads on every
 * resume and on a local refresh broadcast. Tapping a row opens RecordingDetailsActivity for that
 * recording. onStop writes the inbox and saved recordings to a local backup. The restore button,
 * shown only when a backup is present, reads a backup back into the database. Ads and the built-in
 * recorder's scan start in onCreate, depending on settings.
 */
package com.solsalia.callrecordercore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solsalia.callrecorder.ads.AdMobNativeManager;
import com.solsalia.callrecordercore.a.PlaybackControls;
import com.solsalia.callrecordercore.builtinrecorder.BuiltInRecorder;
import com.solsalia.callrecordercore.cloud.LocalBackup;
import com.solsalia.callrecordercore.preferences.MainPreferencesActivity;
import com.with.recordercalling.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the stored recordings, newest first, and opens the details of a tapped one.
 */
public class RecordingListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "RecordingList";
    /**
     * The adapter wraps this very list, so refresh must change it in place (clear, addAll) and
     * then notify. Replacing the list would leave the adapter showing the old one.
     */
    private final List<Recording> recordings = new ArrayList<Recording>();
    private ArrayAdapter<Recording> adapter;
    private View restoreButton;
    private PlaybackControls nativeAd;

    /**
     * Registered in onCreate and removed in onDestroy, so broadcasts reload the list even while
     * the activity is stopped.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views created afterwards use it.
        RecordingUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        ListView list = findViewById(R.id.recording_list);
        list.setEmptyView(findViewById(R.id.empty_view));
        // The base adapter writes toString() into text1, which getView below then overwrites with
        // the chosen name.
        adapter = new ArrayAdapter<Recording>(this, android.R.layout.simple_list_item_2, android.R.id.text1, recordings) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Recording rec = getItem(position);
                // The recording's own name, then the stored contact name, the number, the call-type label.
                String name = rec.getDisplayName(getContext());
                // For example, a recording with no name and no contact name but a number shows the
                // number. One with none of the three shows the label for its call type.
                name = !name.isEmpty() ? name : !rec.getContactName().isEmpty() ? rec.getContactName()
                        : !rec.getPhoneNumber().isEmpty() ? rec.getPhoneNumber() : RecordingUtils.getCallTypeLabel(getContext(), rec.getCallType());
                ((TextView) row.findViewById(android.R.id.text1)).setText(name);
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        rec.getFormattedTime(getContext(), true) + "  " + rec.getDurationString());
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        restoreButton = findViewById(R.id.button_restore_recording_list);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreBackup();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter("com.solsalia.broadcast.refresh_recording_list"));
        // nativeAd stays null when the app is ad-free, which is why onDestroy checks it.
        if (!Settings2.isAdFree(this)) {
            nativeAd = new AdMobNativeManager(this, (ViewGroup) findViewById(R.id.native_ad_container));
            nativeAd.setListener(RecordingUtils.Screen.MAIN_SCREEN);
            nativeAd.start();
        }
        // The scan starts on every onCreate, including when the activity is recreated.
        if (RecordingUtils.getBoolean2(this, "built_in_recorder", false)) {
            BuiltInRecorder.startScan(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes changes made on the details screen appear without a
        // broadcast.
        refresh();
    }

    /**
     * Saves the local backup. An empty list is not saved, so a backup waiting to be restored stays.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // recordings holds what the last refresh loaded. The backup itself is read fresh from the
        // database.
        if (recordings.isEmpty()) {
            return;
        }
        RecordingDatabase db = new RecordingDatabase(this);
        try {
            db.openRead();
            // Only IOException from save is caught and logged.
            new LocalBackup(this).save(db.getInboxRecordings(), db.getSavedRecordings());
        } catch (IOException e) {
            Log.w(TAG, "Local backup not saved", e);
        } finally {
            db.close();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        if (nativeAd != null) {
            nativeAd.stop();
        }
        super.onDestroy();
    }

    void refresh() {
        RecordingDatabase db = new RecordingDatabase(this);
        db.openRead();
        recordings.clear();
        recordings.addAll(db.getRecordings());
        db.close();
        adapter.notifyDataSetChanged();
        // The button is visible when backupExists is true or backupDate(this, true) returns a
        // date.
        restoreButton.setVisibility(LocalBackup.backupExists(this) || LocalBackup.backupDate(this, true) != null
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the backed-up recordings whose files still exist, raises the inbox limit and refreshes.
     */
    void restoreBackup() {
        LocalBackup backup = new LocalBackup(this);
        RecordingDatabase db = new RecordingDatabase(this);
        try {
            // restore(true) runs only when restore(false) returns false. If both return false, the
            // method returns before any insert: the finally still closes the database, but refresh
            // is skipped.
            if (!backup.restore(false) && !backup.restore(true)) {
                return;
            }
            db.openWrite();
            // Inbox entries keep the status they were read with. Saved entries are forced to 1,
            // which getSavedRecordings counts as saved.
            for (Recording rec : backup.getInbox()) {
                db.insertRecording(rec);
            }
            for (Recording rec : backup.getSaved()) {
                rec.setStatus(1);
                db.insertRecording(rec);
            }
            backup.applyInboxLimit();
        } catch (Exception e) {
            Log.w(TAG, "Local backup not restored", e);
        } finally {
            db.close();
        }
        // This also runs after a caught failure, so the list shows whatever was stored.
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter shows.
        startActivity(RecordingDetailsActivity.createIntent(this, recordings.get(position)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recording_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, MainPreferencesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
