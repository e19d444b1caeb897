// Stand-in for Google Mobile Ads (play-services-ads): only the members this app calls. No ad is ever served.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
