/*
 * Gives the dialog's negative button a DefaultsClickListener once the dialog is shown.
 */
package com.solsalia.callrecordercore.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DialogShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final View dialogView;
    final RecordingSettingsFragment owner;

    DialogShowListener(RecordingSettingsFragment owner, AlertDialog alertDialog, View view) {
        this.owner = owner;
        this.dialog = alertDialog;
        this.dialogView = view;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton returns the button only after the dialog is shown; setting the listener
        // directly keeps the dialog open after the click.
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DefaultsClickListener(this));
    }
}
