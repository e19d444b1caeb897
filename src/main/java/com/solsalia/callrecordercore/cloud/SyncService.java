/*
 * Runs cloud syncs on fresh worker threads, asked either through the bound Messenger or through
 * startService. sync is synchronized, so only one runs at a time. A sync reads the database,
 * uploads in one batch the local recordings not yet in the cloud, then reads the cloud's list and
 * writes back cloud locations and new cloud-only rows. The static running flag and the closing
 * broadcast show when a sync is under way and when it ends, failed or not.
 */
package com.solsalia.callrecordercore.cloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.solsalia.callrecordercore.Recording;
import com.solsalia.callrecordercore.RecordingDatabase;
import com.solsalia.callrecordercore.RecordingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the saved recordings with the chosen cloud service, on a thread of its own. Bound, message 1 runs a
 * whole sync (upload what is not in the cloud, mark it, bring in the cloud's list) and answers with message 1
 * on replyTo. Started by requestSync, it uploads that one recording. Each sync ends with the local broadcast
 * "com.solsalia.broadcast.sync.finished".
 */
public class SyncService extends Service {
	/**
	 * volatile because it is written on worker threads and read from other threads through
	 * isRunning.
	 */
	private static volatile boolean running;
	private final Messenger messenger = new Messenger(new RequestHandler(this));

	public static boolean isRunning() {
		return running;
	}

	public static void requestSync(Context context, int recordingId) {
		Intent intent = new Intent(context, SyncService.class);
		intent.putExtra("id", recordingId);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A start without the "id" extra gets -1 and runs a full sync.
				sync(intent.getIntExtra("id", -1));
				// stopSelf with this startId stops the service only if no later start has arrived,
				// so a newer request keeps it alive.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	static class RequestHandler extends Handler {
		final SyncService service;

		RequestHandler(SyncService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}
			// Copied out before the thread starts because the Message is recycled once
			// handleMessage returns.
			final Messenger replyTo = msg.replyTo;
			new Thread(new Runnable() {
				@Override
				public void run() {
					service.sync(-1);
					try {
						// The answer goes out whether or not the sync succeeded, since sync
						// handles its own CloudException.
						replyTo.send(Message.obtain(null, 1));
					} catch (RemoteException e) {
						Log.e("SyncService", "Failed to answer", e);
					}
				}
			}).start();
		}
	}

	/**
	 * recordingId -1 syncs every saved recording and adds the cloud's other recordings as cloud-only ones;
	 * any other id uploads and marks only that recording.
	 */
	synchronized void sync(int recordingId) {
		running = true;
		try {
			CloudService cloudService = new CloudServiceSelector(this).createService();
			if (cloudService != null && cloudService.isLoggedIn()) {
				RecordingDatabase database = new RecordingDatabase(this);
				database.openRead();
				// One requested recording is taken whatever its status: its save may still be under way.
				List<Recording> saved = recordingId == -1 ? database.getSavedRecordings() : database.getRecordings();
				// The database is closed before any network call and reopened for writing only
				// after the cloud list arrives.
				database.close();
				List<Recording> toUpload = new ArrayList<Recording>();
				for (Recording rec : saved) {
					if ((recordingId == -1 || rec.getId() == recordingId) && rec.hasLocalFile() && !rec.isInCloud()) {
						toUpload.add(rec);
					}
				}
				if (!toUpload.isEmpty()) {
					cloudService.uploadAll(toUpload);
				}
				// Listed after the upload, so recordings just uploaded appear in cloudList and are
				// marked below, because the pre-upload snapshot still shows them as not in the
				// cloud.
				List<Recording> cloudList = cloudService.list();
				database.openWrite();
				for (Recording entry : cloudList) {
					Recording local = null;
					for (Recording rec : saved) {
						// When several local recordings share a path, the last match wins.
						if (HttpCloudService.samePath(rec.getFilePath(), entry.getFilePath())) {
							local = rec;
						}
					}
					if (local == null && recordingId == -1) {
						// a saved recording, as a manual save stores it
						entry.setStatus(1);
						database.insertRecording(entry);
					} else if (local != null && !local.isInCloud() && (recordingId == -1 || local.getId() == recordingId)) {
						database.setCloudLocation(local, 2, entry.getCloudPath(), entry.getCloudMetaPath());
					}
				}
				database.commit();
				database.close();
			}
		} catch (CloudException e) {
			Log.e("SyncService", "Sync failed", e);
		} finally {
			running = false;
			RecordingUtils.sendLocalBroadcast(this, new Intent("com.solsalia.broadcast.sync.finished"));
		}
	}
}
