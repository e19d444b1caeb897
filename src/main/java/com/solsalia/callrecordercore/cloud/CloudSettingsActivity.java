/*
 * Hosts the cloud preferences and drives a manual sync. refresh binds SyncService, and
 * ReplyHandler receives the service's answer, unbinds and posts DismissProgressRunnable. Only one
 * binding is held at a time because refresh and the reply both go through unbind. onDestroy drops
 * the binding and the progress dialog with the screen. Any action other than "cloud.GDRIVE" gets
 * the Dropbox title.
 */
package com.solsalia.callrecordercore.cloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.solsalia.callrecordercore.RecordingUtils;
import com.with.recordercalling.R;

/**
 * The cloud settings screen: action "" is Dropbox, "cloud.GDRIVE" Google Drive; the boolean extra
 * "auto-login" starts the login at once. It hosts CloudSettingsFragment and runs the sync through SyncService.
 */
public class CloudSettingsActivity extends AppCompatActivity {
	/**
	 * Created on the main thread at construction, so everything posted to it, by this class and by
	 * the fragment, runs on the UI thread.
	 */
	final Handler handler = new Handler();
	AlertDialog alertDialog;
	AlertDialog confirmDialog;
	ProgressDialog progressDialog;
	Messenger replyMessenger;
	private SyncServiceConnection connection;

	/** Receives SyncService's answer to message 1: the sync is over. */
	static class ReplyHandler extends Handler {
		final CloudSettingsActivity activity;

		ReplyHandler(CloudSettingsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.unbind();
			activity.handler.post(new DismissProgressRunnable(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and its preference overlay are applied before super.onCreate and
		// setContentView so the inflated views pick them up.
		RecordingUtils.applyTheme(this);
		getTheme().applyStyle(R.style.PreferencesThemeOverlay, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_settings);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle("cloud.GDRIVE".equals(getIntent().getAction()) ? R.string.gdrive : R.string.dropbox);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		// ReplyHandler is built here on the main thread, so SyncService's answer, sent from its
		// worker thread, is handled on the UI thread.
		replyMessenger = new Messenger(new ReplyHandler(this));
		alertDialog = new AlertDialog.Builder(this)
				.setMessage(R.string.cloud_sync_question)
				.setPositiveButton(R.string.cloud_sync, new SyncClickListener(this))
				.setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
				.create();
		confirmDialog = new AlertDialog.Builder(this)
				.setMessage(R.string.cloud_sync_running)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.post(new RefreshRunnable(CloudSettingsActivity.this));
					}
				})
				.setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
				.create();
		// After recreation the fragment manager restores the fragment itself, and adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.cloud_settings_content, new CloudSettingsFragment()).commit();
		}
	}

	/** Binds SyncService; SyncServiceConnection then asks for a sync and shows the progress. */
	void refresh() {
		unbind();
		connection = new SyncServiceConnection(this);
		bindService(new Intent(this, SyncService.class), connection, Context.BIND_AUTO_CREATE);
	}

	private void unbind() {
		if (connection != null) {
			unbindService(connection);
			connection = null;
		}
	}

	@Override
	protected void onDestroy() {
		unbind();
		progressDialog.dismiss();
		super.onDestroy();
	}
}
