/*
 * Dismisses the activity's progress dialog, which it reaches through the reply handler, but only
 * if the dialog is currently showing.
 */
package com.solsalia.callrecordercore.cloud;

class DismissProgressRunnable implements Runnable {

	final CloudSettingsActivity.ReplyHandler handler;

	DismissProgressRunnable(CloudSettingsActivity.ReplyHandler replyHandler) {

		super();

		this.handler = replyHandler;

	}

	@Override

	public void run() {

		if(handler.activity.progressDialog.isShowing()) {

			handler.activity.progressDialog.dismiss();

		}

	}

}
