/*
 * Runs on the UI thread after a conversion completes and hands the converted file to sharing. It
 * hides the status views, puts the request's target path in a list, and shares it with the
 * activity's title and description. If the ad loader is still loading, a ShareAfterAdListener
 * takes over the share until the ad closes.
 */
package com.solsalia.callrecordercore

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.solsalia.audioservice.coverter.ConvertRequest
import com.solsalia.callrecorder.ViewIds

import java.util.ArrayList
import java.util.HashMap

internal class ShareResultRunnable(val activity: ShareActivity, private val request: ConvertRequest) : Runnable {

    override fun run() {
        val textView = activity.findViewById<TextView>(ViewIds.textView)
        if (textView != null) {
            // INVISIBLE, so the views keep their layout space.
            textView.setVisibility(View.INVISIBLE)
        }
        val progressBar = activity.findViewById<ProgressBar>(ViewIds.progressBar)
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE)
        }
        val paths = ArrayList<String>()
        paths.add(request.targetPath)
        val recordingDetails: HashMap<String, String>? = activity.recordingDetails
        // Without details nothing is shared, yet the activity still finishes below.
        if (recordingDetails != null) {
            val adPlaybackControls = activity.adLoader
            // Wait for a loading ad to close before opening the share dialog
            if (adPlaybackControls != null && adPlaybackControls.isLoading()) {
                adPlaybackControls.setAdCloseListener(ShareAfterAdListener(this, recordingDetails, paths))
            } else {
                RecordingUtils.shareRecordings(activity, recordingDetails.get("title"), recordingDetails.get("description"), paths)
            }
        }
        // This runs whether the share ran or was deferred; the deferred listener keeps the
        // activity reference for the share.
        activity.finish()
    }
}
