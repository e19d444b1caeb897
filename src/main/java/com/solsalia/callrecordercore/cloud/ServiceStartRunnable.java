/*
 * When run, refreshes the settings activity reached through the sync listener; SyncClickListener
 * posts it when no sync is running.
 */
package com.solsalia.callrecordercore.cloud;

class ServiceStartRunnable implements Runnable {

	final SyncClickListener listener;

	ServiceStartRunnable(SyncClickListener listener) {

		this.listener = listener;

	}

	@Override

	public void run() {

		listener.activity.refresh();

	}

}
