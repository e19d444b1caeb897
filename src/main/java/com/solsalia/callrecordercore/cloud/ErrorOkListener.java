/*
 * OK handler for CloudChoiceListener's error dialog; clicking it only closes the dialog.
 */
package com.solsalia.callrecordercore.cloud;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {

	final CloudChoiceListener listener;

	ErrorOkListener(CloudChoiceListener choiceListener) {
		
		super();
		
		this.listener = choiceListener;
	}

	@Override
	
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}
