/*
 * Attached to each native ad's video controller; when a video finishes it logs the end under the
 * manager's tag and defers to the base callback.
 */
package com.solsalia.callrecorder.ads;

import com.solsalia.callrecordercore.Logger;
import com.google.android.gms.ads.VideoController;

class VideoEndListener extends VideoController.VideoLifecycleCallbacks {
    final AdMobNativeManager owner;

    VideoEndListener(AdMobNativeManager owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoEnd() {
        Logger.debug("AdMobNativeManager", "Video status: Video playback has ended.");
        super.onVideoEnd();
    }
}
