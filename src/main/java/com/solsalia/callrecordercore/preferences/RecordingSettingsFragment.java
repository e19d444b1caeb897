/*
 * Builds the recording settings screen from recording_settings_prefs and wires its listeners.
 * Clicks on the delay and loudness items open dialogs, and changes of the automatic configuration
 * and Bluetooth switches are checked here. The dialogs' button and seek bar listeners are separate
 * classes that are handed this fragment, and the package-private helpers below are what they can
 * call. onCreatePreferences must run first, because it sets context and preferenceManager, which
 * every helper uses.
 */
package com.solsalia.callrecordercore.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsalia.callrecordercore.RecordingUtils;
import com.with.recordercalling.R;

/**
 * Settings screen for recording: automatic configuration, file type, audio source, call delays, loudness and
 * Bluetooth recording.
 */
public class RecordingSettingsFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Static, so the loudness dialog can update the summary.
     */
    static Preference loudnessPreference = null;
    PreferenceManager preferenceManager = null;
    Context context = null;
    ListPreference audioFormatPreference = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The context is taken first, because the lines below read stored values through it.
        context = getActivity();
        addPreferencesFromResource(R.xml.recording_settings_prefs);

        preferenceManager = getPreferenceManager();
        audioFormatPreference = (ListPreference) preferenceManager.findPreference("file_type");
        // Assigned to the static field, so the item of the newest screen is the one updated.
        loudnessPreference = preferenceManager.findPreference("loudness_level");
        loudnessPreference.setSummary(String.format("%d", RecordingUtils.getLoudnessLevel(context)));
        loudnessPreference.setOnPreferenceClickListener(this);
        // Only delay_call and loudness_level get the click listener, which onPreferenceClick
        // relies on.
        preferenceManager.findPreference("delay_call").setOnPreferenceClickListener(this);
        preferenceManager.findPreference("automatic_configuration_switch").setOnPreferenceChangeListener(this);
        preferenceManager.findPreference("bluetooth_switch").setOnPreferenceChangeListener(this);
        // The audio source item starts disabled when automatic configuration is stored as on;
        // false is the default.
        setAutomaticConfigurationEnabled(RecordingUtils.getBoolean2(context, "automatic_configuration_switch", false));
    }

    /**
     * Opens the call delay dialog or the loudness dialog.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Any key other than delay_call is the loudness item, the only other item with this
        // listener.
        if (preference.getKey().equals("delay_call")) {
            showDelayDialog();
        } else {
            LoudnessDialogFragment dialog = new LoudnessDialogFragment();
            dialog.settingsFragment = this;
            dialog.show(getFragmentManager(), "loudness");
        }
        return true;
    }

    /**
     * Turning automatic configuration off asks first and ConfirmDefaultsListener turns it off; turning it on
     * takes effect at once. Turning Bluetooth recording off takes effect at once and cancelling the
     * question ticks the switch again.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Both switch items have this listener, so the new value is always a Boolean.
        boolean on = (Boolean) newValue;
        if (preference.getKey().equals("automatic_configuration_switch")) {
            if (!on) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.are_you_sure_disable_automatic_configuration)
                        .setPositiveButton(R.string.yes, new ConfirmDefaultsListener(this))
                        .setNegativeButton(R.string.cancel, new NoOpClickListener(this))
                        .setCancelable(false)
                        .create().show();
                // Returning false keeps the switch checked and unstored while the question is
                // open.
                return false;
            }
            // Stored here by hand, before the true returned below lets the library store it as
            // well.
            applyAutomaticConfiguration(true);
            setAutomaticConfigurationEnabled(true);
            // The level is read again after the switch changed, so the summary shows what
            // getLoudnessLevel now returns.
            loudnessPreference.setSummary(String.format("%d", RecordingUtils.getLoudnessLevel(context)));
        } else if (!on) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.are_you_sure_disable_bluetooth)
                    .setPositiveButton(R.string.yes, new DismissClickListener(this))
                    .setNegativeButton(R.string.cancel, new BluetoothClickListener(this, DialogMessages.Message.bluetoothdisable))
                    .setCancelable(false)
                    .create().show();
        }
        // True lets the library store the new value and update the switch.
        return true;
    }

    /**
     * Two seek bars in 0.5 s steps, index 0 for incoming and 1 for outgoing calls. Defaults is the negative
     * button, whose click DialogShowListener replaces so the dialog stays open.
     */
    private void showDelayDialog() {
        // Inflated with no parent; setView on the builder attaches it.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_call_delay, null);
        bindDelay(dialogView, 0, R.id.seekBarDelayIn, R.id.textDelayIn);
        bindDelay(dialogView, 1, R.id.seekBarDelayOut, R.id.textDelayOut);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.call_delay)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new DismissClickListener(this))
                .setNegativeButton(R.string.defaults, new NoOpClickListener(this))
                .create();
        // The show listener is set before show(), so it runs once the dialog's buttons exist.
        dialog.setOnShowListener(new DialogShowListener(this, dialog, dialogView));
        dialog.show();
    }

    /**
     * The listener is set first, so it also knows the stored value.
     */
    private void bindDelay(View dialogView, int index, int seekBarId, int textId) {
        SeekBar seekBar = (SeekBar) dialogView.findViewById(seekBarId);
        seekBar.setOnSeekBarChangeListener(new LoudnessSeekListener(this, (TextView) dialogView.findViewById(textId), index, dialogView, seekBarId));
        // Example: a stored 2000 ms puts the bar at step 4 and shows 2.0.
        updateDelayView(dialogView, RecordingUtils.getDelayCall(context, index), index);
    }

    /**
     * Asks whether to keep a delay below the default or to use the default.
     */
    void confirmShortDelay(View dialogView, int index, int delayMs, int viewId) {
        // Not cancelable, so the user must either keep the short delay or take the default.
        new AlertDialog.Builder(context)
                .setMessage(R.string.short_delay_warning)
                .setPositiveButton(R.string.keep_short_delay, new ApplyClickListener(this, dialogView, delayMs, index))
                .setNegativeButton(R.string.use_default_delay, new RangeClickListener(this, index, delayMs, dialogView))
                .setCancelable(false)
                .create().show();
    }

    /**
     * Used for both index values; the stored delay is in milliseconds, the same unit getDelayCall
     * returns to bindDelay.
     */
    void applyDelay(View dialogView, int delayMs, int index) {
        updateDelayView(dialogView, delayMs, index);
        RecordingUtils.setDelayCall(context, index, delayMs);
    }

    void updateDelayView(View dialogView, int delayMs, int index) {
        SeekBar seekBar = (SeekBar) dialogView.findViewById(index == 0 ? R.id.seekBarDelayIn : R.id.seekBarDelayOut);
        TextView textView = (TextView) dialogView.findViewById(index == 0 ? R.id.textDelayIn : R.id.textDelayOut);
        // Each bar step is 500 ms and integer division rounds down: 1750 ms gives step 3, while
        // the text shows 1.8 because %.1f rounds half up.
        seekBar.setProgress(delayMs / 500);
        // The decimal separator follows the default locale, as no locale is passed.
        textView.setText(String.format("%.1f %s", delayMs / 1000.0f, getString(R.string.sec)));
    }

    /**
     * A list preference takes the value, which its summary shows; other preferences show it as summary.
     */
    void updatePreferenceSummary(String key, String value) {
        Preference pref = preferenceManager.findPreference(key);
        if (pref instanceof ListPreference) {
            ((ListPreference) pref).setValue(value);
        } else {
            pref.setSummary(value);
        }
    }

    /**
     * Stores the switch and resets the voice call test of the settings set now in use.
     */
    void applyAutomaticConfiguration(boolean on) {
        RecordingUtils.setBoolean(context, "automatic_configuration_switch", on);
        RecordingUtils.resetVoiceCall(context, on);
    }

    /**
     * While automatic configuration is on, the preset audio source is used, so the manual one can't be set.
     */
    void setAutomaticConfigurationEnabled(boolean on) {
        preferenceManager.findPreference("audio_source").setEnabled(!on);
    }

    /**
     * Loudness level dialog: the level is stored when the drag ends.
     */
    public static class LoudnessDialogFragment extends DialogFragment {
        /**
         * Null after the dialog was recreated; the summary then isn't updated.
         */
        RecordingSettingsFragment settingsFragment = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Inflated through the activity, as the dialog has no parent view yet.
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_loudness, null);
            TextView textView = (TextView) view.findViewById(R.id.textLoudness);
            SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBarLevel);
            seekBar.setOnSeekBarChangeListener(new LoudnessSummaryListener(this, textView));
            int level = RecordingUtils.getLoudnessLevel(getActivity());
            seekBar.setProgress(level);
            // The text is also set directly, since setProgress calls no listener when the level
            // equals the bar's current progress, for example 0.
            textView.setText(String.format("%d", level));
            // OK has no listener and only closes the dialog; the dialog itself stores nothing on
            // close.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.loudness_level)
                    .setView(view)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }
}
