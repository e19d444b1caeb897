package com.solsalia.callrecordercore

import com.solsalia.callrecordercore.a.AdCloseListener

import java.util.ArrayList
import java.util.HashMap

// Shares the converted recordings once the interstitial ad has been closed.
class ShareAfterAdListener internal constructor(
    private val shareResultRunnable: ShareResultRunnable,
    private val recordingDetails: HashMap<String, String>,
    private val paths: ArrayList<String>
) : AdCloseListener {

    /**
     * Uses the runnable's activity, which has already called finish by the time the ad closes.
     */
    override fun onAdClosed() {
        RecordingUtils.shareRecordings(shareResultRunnable.activity, recordingDetails.get("title"), recordingDetails.get("description"), paths)
    }
}
