package com.solsalia.callrecorder.ads;

import android.app.Activity;

import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.a.AdCloseListener;
import com.solsalia.callrecordercore.a.AdPlaybackControls;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitial the share screen waits for. It counts as loading until the ad is closed or
 * fails to load; either end calls the close listener, so a share handed to it always happens.
 */
public class AdMobInterstitialManager extends AdListener implements AdPlaybackControls {

    private final InterstitialAd interstitialAd;
    private boolean loading = false;
    private AdCloseListener adCloseListener = null;

    /**
     * @param load true starts loading at once; the ad is shown as soon as it has loaded.
     */
    public AdMobInterstitialManager(Activity activity, boolean load) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(this);
        if (load) {
            start();
        }
    }

    @Override
    public void start() {
        loading = true;
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onAdLoaded() {
        interstitialAd.show();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        onAdClosed();
    }

    @Override
    public void onAdClosed() {
        loading = false;
        if (adCloseListener != null) {
            adCloseListener.onAdClosed();
            adCloseListener = null;
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setAdCloseListener(AdCloseListener adCloseListener) {
        this.adCloseListener = adCloseListener;
    }

    @Override
    public void setListener(RecordingUtils.Screen screen) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
