/*
 * Shows the seek bar value live as the user drags and stores it as the loudness level only when
 * the drag ends.
 */
package com.solsalia.callrecordercore.preferences;

import android.widget.SeekBar;
import android.widget.TextView;

import com.solsalia.callrecordercore.RecordingUtils;

class LoudnessSummaryListener implements SeekBar.OnSeekBarChangeListener {
    int progress = 0;
    final RecordingSettingsFragment.LoudnessDialogFragment owner;
    final TextView summaryView;
    LoudnessSummaryListener(RecordingSettingsFragment.LoudnessDialogFragment owner, TextView summaryView)
    {
        this.owner = owner;
        this.summaryView = summaryView;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Saved only on release, so dragging updates just the text.
        RecordingUtils.setLoudnessLevel(owner.getActivity(), this.progress);
        // The static loudness summary is refreshed from the stored level only when the dialog is
        // attached to a settings fragment.
        if (owner.settingsFragment != null) {
            RecordingSettingsFragment.loudnessPreference.setSummary(String.format("%d", RecordingUtils.getLoudnessLevel(owner
                    .getActivity())));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        summaryView.setText(String.format("%d", this.progress));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
