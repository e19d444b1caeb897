/*
 * Inflates the details screen's list layout. Once the host activity is created, it turns on the Up
 * button and calls the activity's initViews, so the activity wires its views only after this
 * fragment's view exists. findView then lets the activity reach views inside the fragment.
 */
package com.solsalia.callrecordercore;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.with.recordercalling.R;

/**
 * The details screen's list: the player row on top and the action list below. Once its view
 * exists it lets the activity wire its views.
 */
public class RecordingDetailsFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_recording_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast means only RecordingDetailsActivity can host this fragment. Any other host
        // throws ClassCastException.
        RecordingDetailsActivity activity = (RecordingDetailsActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.initViews();
    }

    /**
     * Null while the fragment's view does not exist.
     */
    public View findView(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }
}
