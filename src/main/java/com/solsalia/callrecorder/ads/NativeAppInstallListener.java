/*
 * Receives a loaded app install ad, inflates the small or regular layout chosen when start ran,
 * and binds it through the manager. It then places the view as the only child of adMobView,
 * replacing any earlier ad of either kind.
 */
package com.solsalia.callrecorder.ads;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.with.recordercalling.R;

class NativeAppInstallListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {

    final boolean small;
    final AdMobNativeManager owner;

    NativeAppInstallListener(AdMobNativeManager owner, boolean small) {
        this.owner = owner;
        this.small = small;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
        int layoutId = (small) ? R.layout.ad_app_install_small : R.layout.ad_app_install;
        RelativeLayout adLayout = owner.container.findViewById(R.id.adMobView);
        // Stored on the manager before binding so stop can later remove and destroy it; inflating
        // with a null parent drops the layout root's own layout parameters.
        owner.appInstallAdView = (NativeAppInstallAdView) owner.activity.getLayoutInflater().inflate(layoutId, null);
        owner.showAppInstallAd(appInstallAd, owner.appInstallAdView);
        adLayout.removeAllViews();
        adLayout.addView(owner.appInstallAdView);

    }
}
