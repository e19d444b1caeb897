/*
 * Connects ShareActivity to the converter service and fills the screen from the service's current
 * conversion. On connect it stores the binder, registers the activity as listener, and takes the
 * request and its data map. It then sets the caller image and the name, time and duration texts.
 * When the binding dies or disconnects, the converter field is cleared, so the activity's safe
 * calls through it do nothing.
 */
package com.solsalia.callrecordercore

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.TextView

import com.solsalia.audioservice.coverter.ConverterService
import com.solsalia.callrecorder.ViewIds
import com.with.recordercalling.R

class ConverterConnection(private val activity: ShareActivity) : ServiceConnection {

    override fun onBindingDied(componentName: ComponentName?) {
        activity.converter = null
    }

    override fun onServiceConnected(componentName: ComponentName?, service: IBinder?) {
        // The safe cast yields null for any other binder type; every later `?.` call is then
        // skipped and nothing is shown.
        activity.converter = service as? ConverterService.LocalBinder
        activity.converter?.addListener(activity)
        activity.request = activity.converter?.request
        // With no pending request, the last completed one is taken; onComplete is called for it
        // below, once its details are set.
        val completed = activity.request == null
        if (completed) {
            activity.request = activity.converter?.currentRequest
        }
        val request = activity.request
        if (request != null) {
            // A recordingId of -1 means the activity got no "id" extra, so the notice appears only
            // when a given id differs from the service's request.
            if (activity.recordingId != -1 && activity.recordingId != request.id) {
                val textView = activity.findViewById<TextView>(ViewIds.textView)
                if (textView != null) {
                    textView.setText(R.string.convert_already_in_progress)
                }
            }
            // The keys read here match those that ShareLauncher.startConversion puts into the
            // request's map.
            val data: HashMap<String, String>? = request.data
            activity.recordingDetails = data
            if (data != null) {
                activity.showCallerImage(data.get("contactKey"))
                val nameTextView = activity.findViewById<TextView>(R.id.nameTextView)
                if (nameTextView != null) {
                    nameTextView.setText(data.get("name"))
                }
                val timeTextView = activity.findViewById<TextView>(ViewIds.timeTextView)
                if (timeTextView != null) {
                    timeTextView.setText(data.get("time"))
                }
                val durationTextView = activity.findViewById<TextView>(ViewIds.durationTextView)
                if (durationTextView != null) {
                    durationTextView.setText(data.get("duration"))
                }
            }
            // This must follow the assignment of recordingDetails, because ShareResultRunnable
            // reads them to share the file.
            if (completed) {
                activity.onComplete(request)
            }
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        activity.converter = null
    }
}
