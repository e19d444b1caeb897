/*
 * Dialog button listener that re-checks the bluetooth switch when the dialog was opened for
 * disabling bluetooth.
 */
package com.solsalia.callrecordercore.preferences;

import android.content.DialogInterface;
import android.support.v7.preference.TwoStatePreference;

class BluetoothClickListener implements DialogInterface.OnClickListener {
    final RecordingSettingsFragment owner;
    final DialogMessages.Message type;

    BluetoothClickListener(RecordingSettingsFragment owner, DialogMessages.Message message) {
        this.owner = owner;
        this.type = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        switch (this.type) {
            // Only the bluetoothdisable message restores the switch to checked; other message
            // types do nothing.
            case bluetoothdisable:
                ((TwoStatePreference) this.owner.preferenceManager.findPreference("bluetooth_switch")).setChecked(true);
                break;
            default:
                break;
        }
    }
}
