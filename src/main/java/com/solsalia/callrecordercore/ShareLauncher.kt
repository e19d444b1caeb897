package com.solsalia.callrecordercore

import android.content.Intent
import android.support.v7.app.AppCompatActivity

import com.solsalia.audioservice.coverter.ConvertRequest
import com.solsalia.audioservice.coverter.ConverterService
import com.with.recordercalling.R

import java.io.File
import java.util.HashMap

class ShareLauncher(activity: AppCompatActivity, recordingEntry: Recording) {
    private val activity: AppCompatActivity
    private var filePath: String
    private val recordingEntry: Recording

    init {
        this.activity = activity
        this.recordingEntry = recordingEntry
        this.filePath = this.recordingEntry.filePath
    }

    companion object {
        @JvmStatic
        fun isSupportedAudioFile(filename: String): Boolean {
            val file = File(filename)
            if (!file.exists()) {
                return false
            }
            when (file.extension.toLowerCase()) {
                "aac", "amr", "m4a" -> return true
                else -> return false
            }
        }
    }

    private fun startConversion(startRange: Long, endRange: Long, count: Int) {
        // These are static fields on ConverterService, so they keep their values for later
        // conversions until set again.
        ConverterService.activityClassName = ShareActivity::class.java.getCanonicalName()
        ConverterService.contentText = activity.getString(R.string.converting_message)
        ConverterService.channelName = activity.getString(R.string.notification_channel_convert_name)
        ConverterService.channelDescription = activity.getString(R.string.notification_channel_convert_desc)
        val intent = Intent(activity, ConverterService::class.java)
        intent.setAction("converterservice.convert")
        val dir = File(ShareActivity.getEditedPath())
        // mkdirs returns false when the directory already exists; that result is not checked.
        dir.mkdirs()
        val map = HashMap<String, String>()
        val subject: String = recordingEntry.commentSubject
        map.put("title", subject)
        val body: String = recordingEntry.commentBody
        map.put("description", body)
        val contactKey: String? = recordingEntry.contactKey
        // A null contact key becomes an empty string, which showCallerImage skips.
        map.put("contactKey", contactKey ?: "")
        val name: String = recordingEntry.getDisplayName(activity)
        map.put("name", name)
        val time: String = recordingEntry.timeString
        map.put("time", time)
        val duration: String = recordingEntry.durationString
        map.put("duration", duration)
        val fileName = File(filePath).getName()
        // The target keeps the source's file name, so "/x/rec.amr" becomes the edited directory
        // plus "rec.amr".
        val convertRequest = ConvertRequest(filePath, ShareActivity.getEditedPath() + fileName, startRange, endRange, recordingEntry.id, map)
        intent.putExtra("request", convertRequest)
        RecordingUtils.startServiceCompat(activity, intent)
        val shareIntent = Intent(activity, ShareActivity::class.java)
        shareIntent.putExtra("id", recordingEntry.id)
        shareIntent.putExtra("subject", recordingEntry.commentSubject)
        shareIntent.putExtra("body", recordingEntry.commentBody)
        // ShareActivity creates its ad loader only when this count is 0.
        shareIntent.putExtra("count", count)
        activity.startActivity(shareIntent)
    }

    fun setFilePath(path: String) {
        filePath = path
    }

    fun startOrShowProgress(binder: ConverterService.LocalBinder?, startRange: Long, endRange: Long, count: Int) {
        // The binder is null until the player's bind completes; no binder means nothing converts.
        val request = binder?.request
        // Only one conversion may run at a time; allow re-entering the one for this recording
        if (binder?.isConverting != true || (request != null && request.id == recordingEntry.id)) {
            startConversion(startRange, endRange, count)
        } else {
            val dialog = RecordingDetailsActivity.ConvertInProgressDialog()
            dialog.show(activity.getSupportFragmentManager(), "ShareConvertInProgress")
        }
    }
}
