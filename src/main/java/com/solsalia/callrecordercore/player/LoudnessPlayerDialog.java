/*
 * Shows a dialog fragment with a seek bar for a loudness value from 0 to 40, starting from the
 * "loudness" and "dialog-auto-hide" arguments that newInstance puts in its Bundle. stepUp and
 * stepDown change the value and restart a 3000 ms Timer that runs a HideTimerTask, unless
 * auto-hide is off. onResume registers a LoudnessObserver on system settings and installs a
 * DialogKeyListener. onPause unregisters the observer, removes the fragment and passes the final
 * loudness to the host activity.
 */
package com.solsalia.callrecordercore.player;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;

import com.with.recordercalling.R;

import java.util.Timer;

import widgets.dialog.loudness.callback.LevelChangeListener;

public class LoudnessPlayerDialog extends DialogFragment implements View.OnKeyListener {

	/**
	 * Delay in milliseconds for Timer.schedule, so the hide task runs 3 seconds after the last
	 * restart.
	 */
	private final int autoHideDelay = 3000 ;
    /**
     * Upper bound shared by stepUp and the seek bar's max, so both stop at the same value.
     */
    private final int maxLoudness = 40;

	public interface LoudnessChangeListener {
		public void onLoudnessChanged(int newLoudness) ;
	}
	private final String tag = "DialogFragment";

    /**
     * Captured by each LoudnessSeekBarListener that bindSeekBar creates, so a listener set later
     * reaches the seek bar only after bindSeekBar runs again.
     */
    LevelChangeListener listener = null;
	private View view = null ;
	private final int seekBarId = R.id.seekBarLoudness;
	/**
	 * Set from the arguments in onCreate, changed by stepUp and stepDown, and reported to the
	 * activity in onPause.
	 */
	int loudness = 0;
	private boolean autoHide = true;
	SeekBar seekBar = null ;
    /**
     * Holds only the latest timer so restartAutoHideTimer can cancel it before scheduling a new
     * one.
     */
    private Timer hideTimer = null;
    private LoudnessObserver observer = null;

    /**
     * At 0 the fragment removes itself instead of going negative; for example, from 1 one call
     * gives 0 and restarts the timer, and the next call removes the dialog.
     */
    final  /* package access */ synchronized void stepDown() {
        if (loudness > 0) {
            loudness--;
            restartAutoHideTimer();
        }
        else
        {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * At 40 nothing happens, and the hide timer is not restarted either.
     */
    final  /* package access */ synchronized void stepUp() {
        if (loudness < maxLoudness) {
            restartAutoHideTimer();
            loudness++;
        }
    }

    /**
     * Cancelling first means only the most recent schedule can fire. With auto-hide off, no timer
     * is ever created.
     */
    private void restartAutoHideTimer(){
        if (!autoHide)
        {
            return;
        }

        if (hideTimer != null) {
            hideTimer.cancel();
        }

        hideTimer = new Timer();
        hideTimer.schedule(new HideTimerTask(this), autoHideDelay);

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	   	// Requires the arguments Bundle from newInstance, since getArguments is used without a
	   	// null check.
	   	loudness = getArguments().getInt("loudness") ;
	   	autoHide = getArguments().getBoolean("dialog-auto-hide") ;

	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Starts the countdown as soon as the dialog exists, before any step is taken.
        restartAutoHideTimer();
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   
		 view = inflater.inflate(R.layout.loudness_player_seekbar, container);

		 seekBar = (SeekBar)view.findViewById(R.id.seekBarLoudness);
		 seekBar.setMax(maxLoudness);

		 // Needs the view assigned just above, because bindSeekBar looks the seek bar up in it.
		 bindSeekBar(loudness);
		 
	     return view ;
	 }

    @Override
    public void onPause() {
        super.onPause();

        //Stop observing system settings changes
        if (observer != null) getActivity().getContentResolver().unregisterContentObserver(observer);

        // The host activity must implement LoudnessChangeListener, or the cast below throws
        // ClassCastException.
        getFragmentManager().beginTransaction().remove(this).commit() ;
	    ((LoudnessChangeListener)getActivity()).onLoudnessChanged(loudness);
	}

    @Override
    public void onResume() {
        super.onResume();
        // A fresh observer is made on each resume and unregistered in the matching onPause.
        observer = new LoudnessObserver(getActivity(), new Handler());

        //Start observing system settings changes
        if (observer != null) getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);

        getDialog().setOnKeyListener(new DialogKeyListener(this));
    }

	public static LoudnessPlayerDialog newInstance(int loudness,boolean autoHide)
	{
		LoudnessPlayerDialog result = new LoudnessPlayerDialog() ;
	    Bundle args = new Bundle();
	    args.putInt("loudness", loudness);
	    args.putBoolean("dialog-auto-hide", autoHide);
	    result.setArguments(args);
		return result;
	}

	public void setListener(LevelChangeListener listener) {
		this.listener = listener ;
	}
	
	public void bindSeekBar(int progress)
	{
        // Looks the bar up again by id in the stored view, so this works only after onCreateView
        // has run.
        SeekBar seekBar = (SeekBar)view.findViewById(seekBarId) ;

        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new LoudnessSeekBarListener(this, listener));
    }
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false ;
	}
}
