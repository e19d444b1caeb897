/*
 * On confirm, clears the stored auth key and then starts a new LoginTask on the fragment. Because
 * of this order, the login runs without the old key.
 */
package com.solsalia.callrecordercore.cloud;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final CloudSettingsFragment fragment;



	ConfirmClickListener(CloudSettingsFragment settingsFragment) {

		super();

		this.fragment = settingsFragment;

	}

	@Override

	public void onClick(DialogInterface dialog, int which) {

		fragment.getSettings().setAuthKey("");

		fragment.new LoginTask().execute();

	}

}
