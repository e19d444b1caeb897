/*
 * Turns the position of each drag into milliseconds and shows it in seconds. When the drag ends, a
 * value below the default goes to confirmShortDelay and any other value is stored at once.
 */
package com.solsalia.callrecordercore.preferences;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsalia.callrecordercore.RecordingUtils;
import com.with.recordercalling.R;

/**
 * Seek listener for the call delay of the given index. The chosen value is checked when the drag
 * ends.
 */
class LoudnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final int index;
    /**
     * Stays 0 until the first progress change, so ending a drag without moving compares 0 with the
     * default.
     */
    int progress = 0;
    final TextView summaryView;
    final View view;
    final int viewId;
    final RecordingSettingsFragment owner;

    LoudnessSeekListener(RecordingSettingsFragment owner, TextView textView, int index, View view, int viewId) {
        this.owner = owner;
        this.summaryView = textView;
        this.index = index;
        this.view = view;
        this.viewId = viewId;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
        // Each seek bar step is half a second
        this.progress = val * 500;
        // For example, val 3 stores 1500 ms and shows "1.5" followed by the seconds label.
        this.summaryView.setText(String.format("%.1f %s", Float.valueOf(((float) val) / 2.0f), this.owner.getString(R.string.sec)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // For example, with a default of 1000, val 1 gives 500, which is asked about before use;
        // val 2 gives 1000, which is stored directly.
        if (this.progress < RecordingUtils.getDefaultDelay(this.owner.context, this.index)) {
            this.owner.confirmShortDelay(this.view, this.index, this.progress, this.viewId);
        } else {
            RecordingUtils.setDelayCall(this.owner.context, this.index, this.progress);
        }
    }
}
