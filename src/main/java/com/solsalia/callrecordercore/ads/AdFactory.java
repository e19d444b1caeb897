/*
 * Static factories that hand callers AdMob-backed banner and interstitial managers typed only as
 * the PlaybackControls and AdPlaybackControls interfaces, so screens never name the AdMob classes.
 */
package com.solsalia.callrecordercore.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.solsalia.callrecorder.ads.AdMobBannerManager;
import com.solsalia.callrecorder.ads.AdMobInterstitialManager;
import com.solsalia.callrecordercore.a.AdPlaybackControls;
import com.solsalia.callrecordercore.a.PlaybackControls;

/**
 * The one ad factory: a banner for the screens that ask for one, and the share screen's
 * interstitial.
 */
public class AdFactory {

    public static PlaybackControls createPlaybackControls(Activity activity, SharedPreferences preferences, ViewGroup container) {
        return new AdMobBannerManager(activity, preferences, container);
    }

    /**
     * load is passed straight to the interstitial manager's constructor.
     */
    public static AdPlaybackControls createAdPlaybackControls(Activity activity, boolean load) {
        return new AdMobInterstitialManager(activity, load);
    }
}
