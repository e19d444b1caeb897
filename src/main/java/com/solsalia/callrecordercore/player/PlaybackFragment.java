/*
 * Supplies the first pager page as an inflated layout and holds no state or logic.
 */
package com.solsalia.callrecordercore.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.with.recordercalling.R;

/**
 * Page 0 of the player. The contact image and the controls belong to the activity's layout, behind
 * and below the pager, so this page is a transparent area that lets the image show.
 */
public class PlaybackFragment extends Fragment {

    public PlaybackFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager attaches the page itself.
        return inflater.inflate(R.layout.fragment_playback, container, false);
    }
}
