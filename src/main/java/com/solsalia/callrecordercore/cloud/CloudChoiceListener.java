/*
 * Handles a pick from the cloud-service chooser dialog built in CloudHelper, where index 0 is
 * Dropbox and index 1 is Google Drive. Dropbox opens the cloud settings screen right away. Google
 * Drive first checks the SDK level and the Google Play services status, and it opens the settings
 * screen with the Drive action only when both pass. Otherwise it shows an explanatory dialog
 * instead.
 */
package com.solsalia.callrecordercore.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.platform.DeviceInfo;
import com.with.recordercalling.R;

final class CloudChoiceListener implements DialogInterface.OnClickListener {
	final Context context;

	CloudChoiceListener(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Fallback dialog used when the Play services error dialog cannot be shown; its OK button does
	 * nothing beyond closing it.
	 */
	private Dialog createErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.google_play_services_error);
		builder.setPositiveButton(R.string.ok, new ErrorOkListener(this));
		return builder.create();
	}
	
	/**
	 * Shown on devices below Honeycomb, where Google Drive is not offered.
	 */
	private Dialog createUnsupportedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.gdrive_unsupported_message);
		builder.setPositiveButton(R.string.ok, new UnsupportedOkListener(this));
		return builder.create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
			final Intent intent = new Intent(context, CloudSettingsActivity.class);
			switch (which) {
			// Dropbox choice: an empty action makes the settings activity open in its Dropbox
			// mode, the same as CloudHelper does for Dropbox.
			case 0: {					
					intent.setAction("");
					RecordingUtils.startActivitySafely(context, intent, "Utils");
				}
				break;
			case 1: {
					
					int gPlayServicesStatus = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
					// The SDK check takes priority, so an old device gets the unsupported dialog
					// even if Play services are missing.
					if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
						createUnsupportedDialog().show();
					} else if (gPlayServicesStatus != com.google.android.gms.common.ConnectionResult.SUCCESS) {
						// A status that is not user-recoverable shows nothing and starts no
						// activity.
						if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(gPlayServicesStatus)) {
							try {
							// The cast requires context to be an Activity, and the request code is
							// 0. Any exception thrown here, including a failed cast, is caught and
							// replaced by the app's own error dialog.
							com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(gPlayServicesStatus, (Activity) context, 0).show();
							} catch (Exception e) {
								Log.e("Utils", "Failed to display google services error dialog", e);
								createErrorDialog().show();
							}
						}
					} else {
						// "cloud.GDRIVE" is the same action CloudHelper uses to open the settings
						// screen for Google Drive.
						intent.setAction("cloud.GDRIVE");
					RecordingUtils.startActivitySafely(context, intent, "Utils");
					}
                }
				break;
			}
		}
	}
