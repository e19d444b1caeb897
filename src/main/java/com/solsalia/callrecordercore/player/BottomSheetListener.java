/*
 * Bottom sheet callback held by SimplePlayerActivity; its state and slide handlers are empty, so
 * the sheet moves without any extra reaction.
 */
package com.solsalia.callrecordercore.player;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

class BottomSheetListener extends BottomSheetBehavior.BottomSheetCallback {


    final SimplePlayerActivity activity;

    BottomSheetListener(SimplePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {

    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {

    }

}
