package com.solsalia.callrecordercore;

import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * "Always save to the cloud" can be ticked only while "save to the cloud too" is.
 */
class CloudCheckListener implements CompoundButton.OnCheckedChangeListener {

    final RecordingDetailsActivity activity;
    final CheckBox alwaysSaveCheckbox;

    CloudCheckListener(RecordingDetailsActivity activity, CheckBox alwaysSaveCheckbox) {
        this.activity = activity;
        this.alwaysSaveCheckbox = alwaysSaveCheckbox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        alwaysSaveCheckbox.setEnabled(isChecked);
        if (!isChecked)
            alwaysSaveCheckbox.setChecked(false);
    }
}
