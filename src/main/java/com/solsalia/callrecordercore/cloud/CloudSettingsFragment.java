/*
 * Picks DropboxService or GoogleDriveService from the activity's intent action, shows whether it
 * holds a token, and wires the login and sync preferences to it. A login click runs LoginTask when
 * logged out, or asks first through reloginDialog when logged in. Checking the sync box posts
 * ShowDialogRunnable to the activity. The fragment must live in CloudSettingsActivity, since it
 * casts its activity to reach the shared handler.
 */
package com.solsalia.callrecordercore.cloud;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;

import com.solsalia.callrecordercore.cloud.dropbox.DropboxService;
import com.solsalia.callrecordercore.cloud.gdrive.GoogleDriveService;
import com.with.recordercalling.R;

/**
 * The login and sync preferences of the service the activity was opened for ("dropbox_login" and
 * "dropbox_sync" serve both services).
 */
public class CloudSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
	PreferenceScreen preferences;
	HttpCloudService cloudService;
	private Settings settings;
	private AlertDialog reloginDialog;

	/** The stored token of cloudService; setAuthKey takes effect on save. */
	class Settings {
		/**
		 * The editor is taken when Settings is first created, so the fragment must already be
		 * attached to an activity by then.
		 */
		private final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

		void setAuthKey(String authKey) {
			// The key is the service's authKey, the same preference HttpCloudService reads its
			// bearer token from.
			editor.putString(cloudService.authKey, authKey);
		}

		void save() {
			// commit writes synchronously; LoginTask calls save from its background thread.
			editor.commit();
		}
	}

	/** Saves the settings, logs in (ClearCloudRunnable), then shows the logged-in or the logged-out look. */
	class LoginTask extends AsyncTask<Void, Void, Boolean> {
		final CloudSettingsFragment fragment = CloudSettingsFragment.this;

		@Override
		protected Boolean doInBackground(Void... params) {
			getSettings().save();
			// run is called directly, so ClearCloudRunnable works on this task's background thread
			// and finishes before isLoggedIn is checked.
			new ClearCloudRunnable(fragment).run();
			return cloudService.isLoggedIn();
		}

		@Override
		protected void onPostExecute(Boolean loggedIn) {
			// The task can outlive the fragment, and once it is detached getActivity would be
			// null.
			if (!isAdded()) {
				return;
			}
			if (loggedIn) {
				new CloudServiceSelector(getActivity()).setType(cloudService.getType());
				showLoginState();
			} else {
				((CloudSettingsActivity) getActivity()).handler.post(new UpdateLoginPreferenceRunnable(this));
			}
		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.cloud_prefs);
		preferences = getPreferenceScreen();
		cloudService = "cloud.GDRIVE".equals(getActivity().getIntent().getAction())
				? new GoogleDriveService(getActivity()) : new DropboxService(getActivity());
		preferences.findPreference("dropbox_login").setOnPreferenceClickListener(this);
		preferences.findPreference("dropbox_sync").setOnPreferenceClickListener(this);
		reloginDialog = new AlertDialog.Builder(getActivity())
				.setMessage(R.string.cloud_relogin_question)
				.setPositiveButton(R.string.login, new ConfirmClickListener(this))
				.setNegativeButton(android.R.string.cancel, new DismissClickListener(this))
				.create();
		showLoginState();
		// Only a service without a token logs in by itself; with a stored token the screen just
		// shows the logged-in summary.
		if (getActivity().getIntent().getBooleanExtra("auto-login", false) && !cloudService.isLoggedIn()) {
			new LoginTask().execute();
		}
	}

	private void showLoginState() {
		preferences.findPreference("dropbox_login").setSummary(getLoginSummary());
		// Sync can be switched only while a token is stored.
		preferences.findPreference("dropbox_sync").setEnabled(cloudService.isLoggedIn());
	}

	String getLoginSummary() {
		return getResources().getString(cloudService.isLoggedIn() ? R.string.cloud_logged_in : R.string.cloud_not_logged_in);
	}

	Settings getSettings() {
		// Created once and reused, so edits from several setAuthKey calls share one editor until
		// save.
		if (settings == null) {
			settings = new Settings();
		}
		return settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("dropbox_login")) {
			if (cloudService.isLoggedIn()) {
				reloginDialog.show();
			} else {
				new LoginTask().execute();
			}
		} else if (((CheckBoxPreference) preference).isChecked()) {
			// turning sync on (the persisted "dropbox_sync") offers a sync at once
			CloudSettingsActivity activity = (CloudSettingsActivity) getActivity();
			activity.handler.post(new ShowDialogRunnable(activity));
		}
		return true;
	}
}
