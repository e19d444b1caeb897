/*
 * Dialog button listener that holds the settings fragment and does nothing on click, so the dialog
 * just closes.
 */
package com.solsalia.callrecordercore.cloud;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final CloudSettingsFragment fragment;

	DismissClickListener(CloudSettingsFragment settingsFragment) {

		super();

		this.fragment = settingsFragment;

	}

	@Override

	public void onClick(DialogInterface dialog, int which) {

	}

}
