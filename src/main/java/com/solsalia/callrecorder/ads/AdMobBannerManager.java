/*
 * Shows one smart banner ad in a given container and ties it to the PlaybackControls lifecycle.
 * setListener picks an ad unit ID for the current screen and then calls start, which builds a new
 * AdView, adds it to the container and requests an ad. pause, resume and stop act on that one
 * view, and they do nothing once stop has cleared it.
 */
package com.solsalia.callrecorder.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.a.PlaybackControls;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBannerManager implements PlaybackControls {
	private AdView adView;

	private Context context;
	private SharedPreferences preferences = null;
	private ViewGroup container = null;
	private String adUnitId = "";
    private Activity activity = null;
	private boolean enabled = true;

	public AdMobBannerManager(Context context,
			SharedPreferences preferences, ViewGroup container) {
		super();
		init(context, preferences, container);
	}

	private void init(Context context,
			SharedPreferences preferences, ViewGroup container) {
			this.context = context;
			this.preferences = preferences;
			this.container = container;
	}

	@Override
	public void start() {
		// The ID is still empty only when start runs before any setListener call, and it then
		// falls back to the main-screen unit.
		if(adUnitId.isEmpty()) {
			adUnitId = "YOUR_MAIN_AD_UNIT_ID";
		}
		// Each call makes a new view, and stop removes only the one held in adView.
		adView = new AdView(context);
		adView.setAdSize(AdSize.SMART_BANNER);

		adView.setAdUnitId(adUnitId);
		container.addView(adView);
		
		AdRequest adRequest;
	    adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
		try{
			adView.loadAd(adRequest);
		}catch(NullPointerException e){
			Log.d("AdManager", "load Ad failed", e);
		}catch(NoClassDefFoundError e){
			Log.d("AdManager", "load Ad failed", e);
		}
	}

	@Override
	public void setListener(RecordingUtils.Screen screen) {
		// CONVERTER and PLAYER_SCREEN share the player unit; any other screen keeps an ID already
		// chosen, or else gets the player unit.
		switch(screen){
		case CONVERTER:
			adUnitId = "YOUR_PLAYER_AD_UNIT_ID";
			break;
		case PLAYER_SCREEN:
			adUnitId = "YOUR_PLAYER_AD_UNIT_ID";
			break;
		case MAIN_SCREEN:
			adUnitId = "YOUR_MAIN_AD_UNIT_ID";
			break;
		default:
			if(adUnitId.isEmpty())
				adUnitId = "YOUR_PLAYER_AD_UNIT_ID";
			break;
		}
		start();
	}

	@Override
	public void stop() {
		if(adView != null){
			try{
				container.removeView(adView);
				adView.destroy();
			}catch(NullPointerException e){}
			adView = null;
		}
	}

	@Override
	public void pause() {
		if(adView != null)
			adView.pause();
    }

    @Override
    public void resume() {
		if(adView != null)
			adView.resume();
	}

}
