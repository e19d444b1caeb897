/*
 * Talks to the sync service once it is bound. On connection it sends message code 1 with the
 * activity's reply messenger, so replies come back to the activity, and it shows a syncing
 * progress dialog. The progress dialog is dismissed if sending fails or the service disconnects.
 */
package com.solsalia.callrecordercore.cloud;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.with.recordercalling.R;

class SyncServiceConnection implements ServiceConnection {

	final CloudSettingsActivity activity;

	

	SyncServiceConnection(CloudSettingsActivity activity) {

		super();

		this.activity = activity;

		

	}

	@Override

	public void onServiceConnected(ComponentName className, IBinder service) {

		

		Messenger messenger = new Messenger(service);

		Message msg = Message.obtain(null, 1);

		// Without replyTo the service would have no messenger to answer the activity on.
		msg.replyTo = activity.replyMessenger;

		try {

			

			// The progress dialog is shown only after the send succeeds; a RemoteException skips
			// straight to dismissal.
			messenger.send(msg);

			activity.progressDialog.setMessage(activity.getResources().getString(R.string.drop_box_syncing));

			activity.progressDialog.show();

			

		} catch(RemoteException e) {

			activity.progressDialog.dismiss();

		}

	}

	@Override

	public void onServiceDisconnected(ComponentName className) {

		activity.progressDialog.dismiss();

	}

}
