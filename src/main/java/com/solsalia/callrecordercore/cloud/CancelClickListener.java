/*
 * Dialog button listener that keeps a reference to the settings activity and does nothing on
 * click, so pressing the button only closes the dialog.
 */
package com.solsalia.callrecordercore.cloud;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final CloudSettingsActivity activity;

	CancelClickListener(CloudSettingsActivity settingsActivity) {

		super();

		this.activity = settingsActivity;

	}

	@Override

	public void onClick(DialogInterface dialog, int which) {

	}

}
