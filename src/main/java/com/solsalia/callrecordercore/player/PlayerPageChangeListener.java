/*
 * Keeps SimplePlayerActivity in step with its view pager: every page selection rebuilds the
 * options menu, selecting page 0 restores the title, and a flag guarded by activity.lock limits
 * keyboard hiding to one call per visit to page 0.
 */
package com.solsalia.callrecordercore.player;

import android.support.v4.view.ViewPager;

class PlayerPageChangeListener implements ViewPager.OnPageChangeListener {

    final SimplePlayerActivity activity;

    PlayerPageChangeListener(SimplePlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * The first scroll after page 0 is selected calls hideCommentKeyboard once, under
     * activity.lock. Returning to page 0 allows it again.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        synchronized (activity.lock) {
            if (!activity.keyboardHidden) {
                activity.keyboardHidden = true;
                activity.hideCommentKeyboard();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state){
    }

    @Override
    public void onPageSelected(int page){
        // Menu contents depend on the current page, so the menu is rebuilt on every selection.
        activity.invalidateOptionsMenu();

        if (page==0) {
            activity.updateTitle();
            synchronized (activity.lock) {
                // Cleared under the same lock as onPageScrolled, so the next scroll hides the
                // keyboard once more.
                activity.keyboardHidden = false;
            }
        }
    }

}
