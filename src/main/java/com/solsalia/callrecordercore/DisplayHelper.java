/*
 * Answers layout questions from the screen height, in dp, of the current configuration. Example: a
 * 540 dp screen counts as small and pans; a 600 dp screen does neither. getDialogLayout returns
 * the single built-in-recorder layout whatever type is passed.
 */
package com.solsalia.callrecordercore;

import android.content.Context;

import com.with.recordercalling.R;

public class DisplayHelper {

    public enum DialogType {
        DIALOG_BUILT_IN_RECORDER
    }

    private final Context context;

    public DisplayHelper(Context context) {
        this.context = context;
    }

    /**
     * A screen less than 600 dp high.
     */
    public boolean isSmallDisplay() {
        return context.getResources().getConfiguration().screenHeightDp < 600;
    }

    /**
     * On a small screen the window pans, so the comment editor stays above the keyboard.
     */
    public boolean shouldAdjustPan() {
        return isSmallDisplay();
    }

    public int getDialogLayout(DialogType type) {
        return R.layout.dialog_built_in_recorder;
    }
}
