/*
 * Logs the numeric error code under the manager's log tag when a native ad fails to load; no retry
 * is made.
 */
package com.solsalia.callrecorder.ads;

import com.solsalia.callrecordercore.Logger;
import com.google.android.gms.ads.AdListener;

class NativeAdFailureListener extends AdListener {
    final AdMobNativeManager owner;

    NativeAdFailureListener(AdMobNativeManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(int error) {
        Logger.debug("AdMobNativeManager","Failed to load native ad: " + String.valueOf(error));
    }

}
