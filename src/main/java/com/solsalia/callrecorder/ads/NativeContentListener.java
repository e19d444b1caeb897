/*
 * Content-ad counterpart of NativeAppInstallListener: inflates the small or regular content layout
 * picked when start ran and binds it via showContentAd. It then makes the view the single child of
 * adMobView, replacing any earlier ad.
 */
package com.solsalia.callrecorder.ads;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.with.recordercalling.R;

class NativeContentListener implements NativeContentAd.OnContentAdLoadedListener {

    final boolean small;
    final AdMobNativeManager owner;

    NativeContentListener(AdMobNativeManager owner, boolean small) {
        this.owner = owner;
        this.small = small;
    }

    @Override
    public void onContentAdLoaded(NativeContentAd contentAd) {
        int layoutId = (small) ? R.layout.ad_content_small : R.layout.ad_content;
        // Show content adv
        RelativeLayout adLayout = owner.container.findViewById(R.id.adMobView);
        // Kept on the manager so stop can reach it; the view is bound before it is attached.
        owner.contentAdView = (NativeContentAdView) owner.activity.getLayoutInflater().inflate(layoutId, null);
        owner.showContentAd(contentAd, owner.contentAdView);
        adLayout.removeAllViews();
        adLayout.addView(owner.contentAdView);
    }
}
