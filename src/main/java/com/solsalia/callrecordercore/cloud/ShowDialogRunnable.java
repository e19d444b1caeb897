/*
 * When run, shows the activity's alert dialog, which must already have been created.
 */
package com.solsalia.callrecordercore.cloud;

class ShowDialogRunnable implements Runnable {

	final CloudSettingsActivity activity;

	ShowDialogRunnable(CloudSettingsActivity settingsActivity) {

		super();

		this.activity = settingsActivity;

	}

	@Override

	public void run() {

		activity.alertDialog.show();

	}

}
