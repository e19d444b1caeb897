/*
 * Click listener that expands a bottom sheet through its BottomSheetBehavior; it keeps a
 * SimplePlayerActivity reference, but onClick uses only the behavior.
 */
package com.solsalia.callrecordercore.player;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

class BottomSheetExpandListener implements View.OnClickListener {

    final SimplePlayerActivity activity;
    final BottomSheetBehavior behavior;

    BottomSheetExpandListener(SimplePlayerActivity activity, BottomSheetBehavior behavior) {
        this.activity = activity;
        this.behavior = behavior;
    }

    @Override
    public void onClick(View v) {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

}
