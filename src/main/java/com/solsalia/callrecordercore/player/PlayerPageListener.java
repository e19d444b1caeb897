/*
 * Reacts to the player pager's page changes. Scrolling callbacks are ignored.
 */
package com.solsalia.callrecordercore.player;

import android.support.v4.view.ViewPager;

/**
 * Every page change rebuilds the options menu; back on page 0 the caller title returns and the
 * comment keyboard hides.
 */
class PlayerPageListener implements ViewPager.OnPageChangeListener {

    final AdvancedPlayerActivity activity;

    PlayerPageListener(AdvancedPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        // The menu is rebuilt on every page change, so its items can depend on the current page.
        activity.invalidateOptionsMenu();
        if (page == 0) {
            activity.updateTitle();
            // hideKeyboard follows the comment page being left. Other pages only rebuild the menu.
            activity.hideKeyboard();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
