/*
 * Remembers which cloud backup service the user chose and builds that service. The choice is
 * stored in the default shared preferences under "cloud-service-type" and mirrored in a static
 * field, so later lookups skip the preference read. createService maps the type to a new service
 * instance on every call.
 */
package com.solsalia.callrecordercore.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.solsalia.callrecordercore.cloud.dropbox.DropboxService;

public class CloudServiceSelector {
	private Context context;
	/**
	 * Shared by every instance in the process; -1 means not yet resolved.
	 */
	private static int cachedType = -1;
	public CloudServiceSelector(Context context) {
		this.context = context;		
	}
	
	public void setType(int type) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("cloud-service-type", type);
		editor.commit();
		cachedType = type;
	}

	public int getType() {
		// When nothing is stored and no Dropbox key exists, the value stays -1 and the preferences
		// are read again on the next call.
		if (cachedType < 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.contains("cloud-service-type")) {
				cachedType = prefs.getInt("cloud-service-type", -1);
			} else if (!(prefs.getString("dropbox_auth_key", "").equals(""))) {
				// an existing Dropbox key from before the setting existed selects Dropbox
				setType(0);
			}
		}
		
		return cachedType;
		
	}
	/**
	 * Returns null for any type other than 0 or 1, including the unresolved -1, so callers must
	 * check for null.
	 */
	public CloudService createService() {
		int type = getType();
		CloudService service = null;
		switch (type) {
		case 0:
			service = new DropboxService(context);
			break;
		case 1:
			service = new com.solsalia.callrecordercore.cloud.gdrive.GoogleDriveService(context);
			break;
		}
		
		return service;
	}
}
