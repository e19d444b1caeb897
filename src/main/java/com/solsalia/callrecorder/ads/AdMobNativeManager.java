/*
 * Loads one native AdMob ad, either an app install ad or a content ad, and shows it inside the
 * container's adMobView layout. start builds an AdLoader with two load listeners, one per format,
 * and hands each the small or large display choice. Each listener inflates its own layout, stores
 * it in appInstallAdView or contentAdView, binds the ad's assets through showAppInstallAd or
 * showContentAd, and swaps it into adMobView. A failure listener only logs. stop reads the
 * package-private fields that the listeners wrote and removes and destroys whichever views were
 * stored.
 */
package com.solsalia.callrecorder.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solsalia.callrecordercore.DisplayHelper;
import com.solsalia.callrecordercore.Logger;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.a.PlaybackControls;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.with.recordercalling.R;

public class AdMobNativeManager implements PlaybackControls{

    private Context context;
    /**
     * Used by start to build the loader and by the listeners to inflate ad layouts; the
     * constructor sets it before any start call.
     */
    Activity activity = null;
    /**
     * Filled by NativeAppInstallListener when an app install ad arrives; it stays null until then,
     * so stop skips it.
     */
    NativeAppInstallAdView appInstallAdView = null;
    /**
     * Filled by NativeContentListener when a content ad arrives; it stays null until then, so stop
     * skips it.
     */
    NativeContentAdView contentAdView = null;
    /**
     * The load listeners look up the adMobView layout inside this group and place the ad there.
     */
    ViewGroup container = null;
    private final String logTag = "AdMobNativeManager";
    /**
     * Always true here, so video ads start without sound.
     */
    private boolean startMuted = true;
    private DisplayHelper displayHelper = null;


    public AdMobNativeManager(Activity activity, ViewGroup container) {
        super();
        init(activity, container);
        this.activity = activity;
        this.displayHelper = new DisplayHelper(activity);
    }

    @Override
    public void start() {
        AdLoader.Builder loaderBuilder = new AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID");
        // The size is read once per request and captured by both listeners, so the layout size is
        // fixed for each load.
        boolean small =  displayHelper.isSmallDisplay();
        Logger.debug(logTag,(small)?"Small display":"Large display");

        // Registering both formats lets either kind be returned; only the listener for the
        // delivered format is called.
        loaderBuilder.forAppInstallAd(new NativeAppInstallListener(this, small));
        loaderBuilder.forContentAd(new NativeContentListener(this, small));
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(startMuted)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        loaderBuilder.withNativeAdOptions(adOptions);
        // Load failures go to a listener that only logs the error code, which leaves adMobView
        // unchanged.
        AdLoader adLoader = loaderBuilder.withAdListener(new NativeAdFailureListener(this)).build();
        // The request is asynchronous; the views appear later from the listener callbacks, not
        // from this method.
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    @Override
    public void setListener(RecordingUtils.Screen screen) {

    }

    @Override
    public void stop() {
        // The references are not cleared, so a second call destroys the same views again.
        if(appInstallAdView != null) {
            try {
                container.removeView(appInstallAdView);
                appInstallAdView.destroy();
            } catch (NullPointerException e) {
            }
        }
        if(contentAdView != null) {
            try {
                container.removeView(contentAdView);
                contentAdView.destroy();
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }



    private void init(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }



    /**
     * Show a native app install ad
     * @param nativeAppInstallAd
     */
    void showAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView appInstallAdView) {
        // Asset views are registered with the ad view before setNativeAd at the end, so the SDK
        // knows which child shows which asset. A null ad view skips all binding, but the video
        // callbacks are still attached.
        Log.d(logTag, "AppInstallAd is showing");
        VideoController vc = nativeAppInstallAd.getVideoController();
        attachVideoCallbacks(vc);
        if(appInstallAdView!=null) {
            appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));
            appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));
            appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_call_to_action));
            appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));
            appInstallAdView.setPriceView(appInstallAdView.findViewById(R.id.appinstall_price));
            appInstallAdView.setStarRatingView(appInstallAdView.findViewById(R.id.appinstall_stars));
            appInstallAdView.setStoreView(appInstallAdView.findViewById(R.id.appinstall_store));
            // Both the app install and the content layouts use the same ad_media id for the image
            // or video asset.
            MediaView mediaView = appInstallAdView.findViewById(R.id.ad_media);
            appInstallAdView.setMediaView(mediaView);
            if (nativeAppInstallAd != null) {
                CharSequence headline = nativeAppInstallAd.getHeadline();
                CharSequence body = nativeAppInstallAd.getBody();
                CharSequence cta = nativeAppInstallAd.getCallToAction();
                NativeAd.Image icon = nativeAppInstallAd.getIcon();
                // Text and icon assets are set only when present; otherwise the layout's own
                // content stays.
                if (headline != null) {
                    ((TextView) appInstallAdView.getHeadlineView()).setText(headline);
                }
                if (body != null) {
                    ((TextView) appInstallAdView.getBodyView()).setText(body);
                }
                if (cta != null) {
                    ((Button) appInstallAdView.getCallToActionView()).setText(cta);
                }
                if (icon != null) {
                    ((ImageView) appInstallAdView.getIconView()).setImageDrawable(icon
                            .getDrawable());
                }
                // The optional price, store and rating fields become INVISIBLE rather than GONE,
                // so they keep their space and the layout does not shift.
                if (nativeAppInstallAd.getPrice() == null) {
                    appInstallAdView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    appInstallAdView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) appInstallAdView.getPriceView()).setText(nativeAppInstallAd
                            .getPrice());
                }
                if (nativeAppInstallAd.getStore() == null) {
                    appInstallAdView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    appInstallAdView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) appInstallAdView.getStoreView()).setText(nativeAppInstallAd
                            .getStore());
                }
                if (nativeAppInstallAd.getStarRating() == null) {
                    appInstallAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) appInstallAdView.getStarRatingView())
                            .setRating(nativeAppInstallAd.getStarRating().floatValue());
                    appInstallAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                // Called last, after every asset view is registered and filled, so the SDK ties
                // clicks and impressions to the finished view.
                appInstallAdView.setNativeAd(nativeAppInstallAd);
            }
        }
    }


    /**
     * Binds a content ad the same way as showAppInstallAd, with headline, body, call to action,
     * advertiser and logo in place of icon, price, store and rating.
     */
    void showContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        Log.d(logTag, "ContentAd is showing");
        VideoController vc = nativeContentAd.getVideoController();
        attachVideoCallbacks(vc);
        if(adView!=null) {
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            adView.setLogoView(adView.findViewById(R.id.contentad_logo));
            adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            if (nativeContentAd != null) {
                CharSequence headline = nativeContentAd.getHeadline();
                CharSequence body = nativeContentAd.getBody();
                CharSequence cta = nativeContentAd.getCallToAction();
                CharSequence advertiser = nativeContentAd.getAdvertiser();
                NativeAd.Image logo = nativeContentAd.getLogo();
                if (headline != null) {
                    ((TextView) adView.getHeadlineView()).setText(headline);
                }
                if (body != null) {
                    ((TextView) adView.getBodyView()).setText(body);
                }
                // Cast to TextView here, unlike the Button in the app install layout; either cast
                // works because Button is a TextView.
                if (cta != null) {
                    ((TextView) adView.getCallToActionView()).setText(cta);
                }
                if (advertiser != null) {
                    ((TextView) adView.getAdvertiserView()).setText(advertiser);
                }
                // Only the logo is hidden when it is missing; absent text assets keep whatever the
                // layout holds.
                if (logo == null) {
                    adView.getLogoView().setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
                    adView.getLogoView().setVisibility(View.VISIBLE);
                }

                adView.setNativeAd(nativeContentAd);
            }
        }

    }

    /**
     * Each call registers a fresh VideoEndListener; ads without a video controller get none.
     */
    private void attachVideoCallbacks(VideoController vc) {
        // The VideoController will call methods on the provided VideoLifecycleCallbacks when
        // new video lifecycle events occur.
        if(vc != null) {
            vc.setVideoLifecycleCallbacks(new VideoEndListener(this));
        }

    }

}
