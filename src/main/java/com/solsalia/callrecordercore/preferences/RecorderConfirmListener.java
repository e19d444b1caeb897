/*
 * When OK is pressed, reads the dialog's two check boxes and copies them into the matching
 * preferences, keeping the recorder object and the stored state in step, and then chains the next
 * dialog.
 */
package com.solsalia.callrecordercore.preferences;

import android.content.DialogInterface;
import android.support.v7.preference.TwoStatePreference;
import android.widget.CheckBox;

import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.SettingsNotifier;

/**
 * OK of the built-in recorder setup dialog: turns the built-in recorder on with the two choices of the dialog,
 * then offers to open the call recording option in the device settings.
 */
class RecorderConfirmListener implements DialogInterface.OnClickListener {
    final AutomaticRecordingPreferenceFragment owner;
    final CheckBox cbManaged;
    final CheckBox cbUseNumberParser;

    RecorderConfirmListener(AutomaticRecordingPreferenceFragment owner, CheckBox cbManaged, CheckBox cbUseNumberParser) {
        this.owner = owner;
        this.cbManaged = cbManaged;
        this.cbUseNumberParser = cbUseNumberParser;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // setChecked stores the values without calling the change listener again.
        ((TwoStatePreference) owner.preferenceManager.findPreference("built_in_recorder")).setChecked(true);
        // The managed switch gets the dialog's choice and becomes editable again.
        TwoStatePreference managed = (TwoStatePreference) owner.preferenceManager.findPreference("managed_built_in_recorder");
        managed.setChecked(cbManaged.isChecked());
        managed.setEnabled(true);
        // Without a parser the number parser box is ignored and its preference is left as it was.
        if (owner.recorder.hasParser()) {
            TwoStatePreference parser = (TwoStatePreference) owner.preferenceManager.findPreference("use_number_parser");
            parser.setChecked(cbUseNumberParser.isChecked());
            parser.setEnabled(true);
            // The recorder is told directly, since setChecked calls no listener that would do it.
            owner.recorder.setParserEnabled(cbUseNumberParser.isChecked());
        }
        // Mode 2 records through the built-in recorder; turning it off sets 1.
        RecordingUtils.setInt(owner.context, "recording_mode", 2);
        // Notifies after every value is stored, so listeners see the whole new setup.
        SettingsNotifier.notifyChanged(owner.getActivity());
        // The follow-up type is one of those handled in PositiveButtonListener's switch.
        owner.showDialog(DialogMessages.Message.open_call_recording_option_in_device_settings);
    }
}
