package com.solsalia.callrecordercore.a

/**
 * Interface for controlling the ad playback
 */
interface AdPlaybackControls : PlaybackControls {
    /**
     * Adds an ad-close callback and a loading state to the inherited playback controls.
     */
    fun setAdCloseListener(adCloseListener: AdCloseListener)
    fun isLoading(): Boolean
}
