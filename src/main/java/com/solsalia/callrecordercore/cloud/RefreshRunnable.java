/*
 * When run, asks the settings activity to refresh its view.
 */
package com.solsalia.callrecordercore.cloud;

class RefreshRunnable implements Runnable {



	final CloudSettingsActivity activity;

	RefreshRunnable(CloudSettingsActivity activity) {

		super();

		this.activity = activity;

	}

	@Override

	public void run() {

		activity.refresh();

	}

}
