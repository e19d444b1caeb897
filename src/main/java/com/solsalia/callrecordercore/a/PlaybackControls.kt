/*
 * Declares playback lifecycle operations and a RecordingUtils.Screen listener hook, which
 * AdPlaybackControls extends with ad-specific calls.
 */
package com.solsalia.callrecordercore.a

import com.solsalia.callrecordercore.RecordingUtils

/**
 *  Interface for controlling the playback
 */
interface PlaybackControls {

    fun start()
    fun stop()
    fun resume()
    fun pause()

    fun setListener(listener: RecordingUtils.Screen)
}
