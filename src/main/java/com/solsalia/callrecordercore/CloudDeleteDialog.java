package com.solsalia.callrecordercore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * The delete question for a recording in the cloud, with a "local only" checkbox.
 */
class CloudDeleteDialog extends AlertDialog {

    private final CheckBox checkBox;

    CloudDeleteDialog(Context context) {
        super(context);
        checkBox = new CheckBox(context);
        setView(checkBox);
    }

    void setMessageText(String message) {
        setMessage(message);
    }

    void setCheckboxText(int resId) {
        checkBox.setText(resId);
    }

    void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    boolean isChecked() {
        return checkBox.isChecked();
    }
}
