/*
 * Clears the stored backup date for the fragment's activity, then asks the fragment's cloud
 * service to connect.
 */
package com.solsalia.callrecordercore.cloud;

import com.solsalia.callrecordercore.Settings2;

class ClearCloudRunnable implements Runnable {

	final CloudSettingsFragment fragment;

	ClearCloudRunnable(CloudSettingsFragment settingsFragment) {

		super();

		this.fragment = settingsFragment;

	}

	@Override

	public void run() {

		// The date is cleared before connecting, so the connection starts with no recorded backup
		// date.
		Settings2.setBackupDate(fragment.getActivity(), null);

		fragment.cloudService.connect();

	}

}
