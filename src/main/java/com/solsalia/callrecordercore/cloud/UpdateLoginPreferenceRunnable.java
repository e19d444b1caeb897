/*
 * Returns the fragment's screen to its logged-out state. It sets the login preference's title to
 * the login text and refreshes its summary, disables the sync preference, then saves the settings.
 * Both preference keys must exist in the fragment's preference screen.
 */
package com.solsalia.callrecordercore.cloud;

import android.support.v7.preference.Preference;

import com.with.recordercalling.R;

class UpdateLoginPreferenceRunnable implements Runnable {

	final CloudSettingsFragment.LoginTask task;



	UpdateLoginPreferenceRunnable(CloudSettingsFragment.LoginTask loginTask) {

		super();

		this.task = loginTask;

	}

	@Override

	public void run() {

		Preference loginPreference = task.fragment.preferences.findPreference("dropbox_login");

		loginPreference.setTitle(task.fragment.getResources().getString(R.string.login));

		loginPreference.setSummary(task.fragment.getLoginSummary());

		Preference syncPreference = task.fragment.preferences.findPreference("dropbox_sync");

		syncPreference.setEnabled(false);

		task.fragment.getSettings().save();

		

	}

}
