/*
 * Holds only the enum of settings dialogs. The constants carry no fields or text, so their names
 * are the only data.
 */
package com.solsalia.callrecordercore.preferences;

/**
 * The confirmation and notice dialogs of the settings screens.
 */
public class DialogMessages {
    public enum Message {
        dont_record_contacts_warning,
        open_call_recording_option_in_device_settings,
        open_call_recording_option_in_device_settings_for_disable,
        managed_built_in_recorder_warning,
        bluetoothdisable
    }
}
