/*
 * Click handler for the positive button of the automatic recording dialogs, built by the fragment
 * together with the dialog's message type. onClick picks its action by that type and reads the
 * fragment's fields directly: the preference manager, the context, the recorder package and the
 * settings activity name.
 */
package com.solsalia.callrecordercore.preferences;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.preference.TwoStatePreference;

import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.SettingsNotifier;

/**
 * Yes, OK or call settings of the automatic recording dialogs.
 */
class PositiveButtonListener implements DialogInterface.OnClickListener {
    final AutomaticRecordingPreferenceFragment owner;
    final DialogMessages.Message type;

    PositiveButtonListener(AutomaticRecordingPreferenceFragment owner, DialogMessages.Message type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        switch (type) {
            case dont_record_contacts_warning:
                // Only the contacts of the record list are recorded from now on.
                ((TwoStatePreference) owner.preferenceManager.findPreference("record_contacts_switch")).setChecked(false);
                // Stored as the string form of 1, since default_mode is kept as a string.
                RecordingUtils.setString(owner.context, "default_mode", String.valueOf(1));
                owner.setContactPrefsEnabled(false);
                // Notifies only after the value is stored, so listeners read the new mode; the
                // contact summaries are refreshed last.
                SettingsNotifier.notifyChanged(owner.getActivity());
                owner.refreshContactSummaries();
                break;
            case open_call_recording_option_in_device_settings:
            case open_call_recording_option_in_device_settings_for_disable:
                // Without a known settings activity the button reads OK and only closes the dialog.
                if (!owner.settingsAction.isEmpty()) {
                    Intent intent = new Intent();
                    // Explicit component: the recorder package plus the activity named by
                    // settingsAction.
                    intent.setComponent(new ComponentName(owner.recorderPackage, owner.settingsAction));
                    RecordingUtils.startActivitySafely(owner.context, intent, "AutomaticRecordinPrfFrg");
                }
                break;
            case managed_built_in_recorder_warning:
                ((TwoStatePreference) owner.preferenceManager.findPreference("managed_built_in_recorder")).setChecked(true);
                SettingsNotifier.notifyChanged(owner.getActivity());
                break;
            default:
                break;
        }
    }
}
