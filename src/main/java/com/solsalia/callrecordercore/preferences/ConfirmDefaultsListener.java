/*
 * Positive-button action that restores automatic-configuration defaults and then turns automatic
 * configuration off.
 */
package com.solsalia.callrecordercore.preferences;

import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.preference.TwoStatePreference;

import com.solsalia.callrecordercore.RecordingUtils;

class ConfirmDefaultsListener implements DialogInterface.OnClickListener {
    final RecordingSettingsFragment owner;

    ConfirmDefaultsListener(RecordingSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // Below Jelly Bean it restores the stored manual audio format, falling back to the default
        // file type, into the format preference and its summary. Otherwise it refreshes the
        // loudness summary from the stored level or the default level.
        if (RecordingUtils.isSdkBelow(Build.VERSION_CODES.JELLY_BEAN)) {
            int format = RecordingUtils.getInt2(this.owner.getActivity(), "old_sdk_manual_audio_foramt",
                    Integer.parseInt(RecordingUtils.getDefaultFileTypeString()));
            this.owner.audioFormatPreference.setValue(String.valueOf(format));
            this.owner.updatePreferenceSummary("file_type", String.valueOf(format));
        } else {
            this.owner.updatePreferenceSummary("loudness_level", String.format("%d", Integer.valueOf(RecordingUtils.getInt2(this.owner.getActivity(), "loudness_level",
                    RecordingUtils.getDefaultLoudness()))));
        }
        // After the summaries, it applies the configuration with false, disables it and unchecks
        // its switch, so the screen matches the stored state.
        this.owner.applyAutomaticConfiguration(false);
        this.owner.setAutomaticConfigurationEnabled(false);
        ((TwoStatePreference) this.owner.preferenceManager.findPreference("automatic_configuration_switch")).setChecked(false);
    }
}
