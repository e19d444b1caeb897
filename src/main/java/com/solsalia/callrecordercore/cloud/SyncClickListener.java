/*
 * Handles the sync button. If SyncService is not running, it posts a refresh to the activity's
 * handler. Otherwise it shows the confirmation dialog.
 */
package com.solsalia.callrecordercore.cloud;

import android.content.DialogInterface;

class SyncClickListener implements DialogInterface.OnClickListener {

	final CloudSettingsActivity activity;

	SyncClickListener(CloudSettingsActivity settingsActivity) {

		super();

		this.activity = settingsActivity;

	}

	@Override

	public void onClick(DialogInterface dialog, int which) {

		if(!SyncService.isRunning()) {

			activity.handler.post(new ServiceStartRunnable(this));

		} else {

			activity.confirmDialog.show();

		}

	}

}
