/*
 * Supplies the player's two pager pages, a PlaybackFragment at position 0 and a CommentFragment at
 * position 1, matching the count of 2.
 */
package com.solsalia.callrecordercore.player;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class PlayerPagerAdapter extends FragmentPagerAdapter {

	public PlayerPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 yields a comment page; with getCount returning 2, the pager
		// asks only for 0 and 1.
		if (position == 0)
			return new PlaybackFragment();
		else
			return new CommentFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
