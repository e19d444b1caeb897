/*
 * Single-method callback that AdPlaybackControls.setAdCloseListener registers, to be told when an
 * ad closes.
 */
package com.solsalia.callrecordercore.a

interface AdCloseListener {
    fun onAdClosed()
}
