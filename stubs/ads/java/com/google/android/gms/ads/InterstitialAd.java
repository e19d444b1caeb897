// Stand-in for Google Mobile Ads (play-services-ads): only the members this app calls. No ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads, so show() never shows anything. */
public final class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Requests nothing, unlike the real call, which fetches an ad asynchronously.
     */
    public void loadAd(AdRequest request) {
        AdRequest.fail(listener);
    }

    public void show() {
    }
}
