/*
 * Runs an audio conversion as a foreground Android service with a progress notification. A start
 * command with the convert action and a ConvertRequest extra reaches startConversion, which picks
 * a trimming or format converter, wires its callbacks and starts it; each service instance runs
 * only the first request it accepts. Converter callbacks update the notification and fan out to
 * listeners registered through LocalBinder, which bound clients also use to read state or cancel.
 */
package com.solsalia.audioservice.coverter

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import app.files.extension
import com.solsalia.audioservice.R
import com.solsalia.naudio.convert.Converter
import com.solsalia.naudio.convert.ConverterFactory
import com.solsalia.naudio.convert.OnConvertCompleteListener
import java.io.File

class ConverterService : Service() {

    //request used by current/previous conversion
    private var request: ConvertRequest? = null
    private var converter: Converter? = null

    /**
     * Mirrors the running state; set from startConversion's result and cleared in the complete and
     * cancel callbacks.
     */
    private var converting = false
    /**
     * Built once and reused, so progress updates change this same builder and repost it under
     * NOTIFICATION_ID, replacing the shown notification.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null


    /**
     * Runs on every start command, before the intent is examined, even when the service stops
     * right after.
     */
    private fun startForegroundNotification() {
        if (notificationBuilder == null) {
            notificationBuilder = createNotification()
        }
        notificationBuilder?.let { startForeground(NOTIFICATION_ID, it.build()) }
    }

    private val listeners = mutableListOf<ConvertListener>()

    inner class LocalBinder : Binder() {

        //add listener to be called on progress/cancel/conversion complete
        fun addListener(listener: ConvertListener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }

        //remove listener added with addListener
        fun removeListener(listener: ConvertListener) {
            listeners.remove(listener)
        }

        val request
            get() = this@ConverterService.request

        // Read from the companion, so it gives the last completed request even from a service
        // instance that has not finished one.
        val currentRequest
            get() = ConverterService.currentRequest

        val isConverting
            get() = this@ConverterService.isConverting

        fun cancel() {
            converter?.stop()
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 75839
        private const val CONVERT_CHANNEL_ID = "ConvertChannel"
        private const val ACTION_CONVERT = "converterservice.convert"
        private const val CONVERT_REQUEST = "request"

        /**
         * Set only when a conversion completes; being in the companion, it outlives the service
         * instance that produced it.
         */
        var currentRequest: ConvertRequest? = null
            private set

        //use overrides for custom channel name/description
        var channelName: String? = null
        var channelDescription: String? = null
        /**
         * Read only when the notification is first built; a later change does not reach a builder
         * already cached.
         */
        var contentText: String? = null
        /**
         * Fully qualified activity class opened by tapping the notification; when null, the app's
         * launch intent is used.
         */
        var activityClassName: String? = null
    }

    private val binder = LocalBinder()


    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundNotification()
        // Any intent without the convert action or a ConvertRequest extra leaves converting as it
        // was.
        intent?.let {
            when (it.action) {
                ACTION_CONVERT -> {
                    //make sure request is valid
                    val newRequest = it.getSerializableExtra(CONVERT_REQUEST)
                    if (newRequest is ConvertRequest) {
                        converting = startConversion(newRequest)
                    }
                }
            }
        }

        //stop if no conversion is running
        if (!converting) {
            stopForeground(true)
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun dispatchCancel() {
        listeners.forEach { it.onCancelled() }
    }

    private fun notifyListenersComplete(completed: ConvertRequest) {
        listeners.forEach { it.onComplete(completed) }
    }

    private fun createNotificationChannel() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val name = channelName ?: "Audio converter"
        val description = channelDescription ?: "Convert audio format"
        val importance = NotificationManager.IMPORTANCE_LOW
        val mChannel = NotificationChannel(CONVERT_CHANNEL_ID, name, importance)
        mChannel.description = description
        mChannel.setShowBadge(false)
        mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(mChannel)
    }

    val isConverting
        get() = converting

    private fun startConversion(newRequest: ConvertRequest): Boolean {

        //if a request was already taken, return current converting state
        if (request != null) {
            return converting
        }

        //prepare conversion
        val src = File(newRequest.srcPath)
        val target = File(newRequest.targetPath)
        // Equal extensions select the trim converter with the request's range, e.g. a.mp3 to
        // b.mp3; a.wav to b.mp3 selects the format converter and ignores startRange and endRange.
        // Two dotless names both give an empty extension, so they trim too.
        converter = if (src.extension == target.extension) {
            ConverterFactory().getTrimConverter(newRequest.srcPath, newRequest.targetPath)
                    .apply { setRange(newRequest.startRange, newRequest.endRange) }
        } else {
            ConverterFactory().getConverter(newRequest.srcPath, newRequest.targetPath)
        }
        converter?.let {

            //save current request so that further requests are ignored
            request = newRequest
            //prepare converter before starting conversion
            it.prepare()

            //listen to conversion result
            it.setOnConvertCompleteListener(object : OnConvertCompleteListener {
                override fun onConvertComplete(srcPath: String?, targetPath: String?) {
                    print(targetPath)
                    // Listeners receive the saved request before it is published to currentRequest
                    // and the service stops.
                    request?.let {
                        notifyListenersComplete(it)
                    }
                    currentRequest = request
                    stopForeground(true)
                    stopSelf()
                    converting = false
                }

                override fun onConvertCancelled() {
                    dispatchCancel()
                    stopSelf()
                    converting = false
                }

                override fun onConvertProgress(progress: Long) {
                    notificationBuilder?.let {
                        // The bar maximum is 100, so progress is read as a percentage: a value of
                        // 42 fills 42 of 100 steps.
                        it.setProgress(100, progress.toInt(), false)
                        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.notify(NOTIFICATION_ID, it.build())
                    }
                    listeners.forEach {
                        it.onProgress(progress)
                    }
                }
            })

            //start conversion
            it.start()
            return true
        }
        // Reached when no converter was produced; request stays null, so a later start command can
        // still be accepted, and onStartCommand stops the service.
        return false
    }

    fun createNotification(): NotificationCompat.Builder {
        // Channels exist only from Android O, so older versions build the notification without
        // one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        val text = contentText ?: "Converting"
        val icon = BitmapFactory.decodeResource(resources, applicationInfo.icon)

        val notificationBuilder = NotificationCompat.Builder(this, CONVERT_CHANNEL_ID)
        notificationBuilder.setContentText(text);
        notificationBuilder.setLargeIcon(icon);
        notificationBuilder.setSmallIcon(R.drawable.ic_overlay_recording);
        notificationBuilder.setProgress(100, 0, false)
        // activityClassName wins when set, and Class.forName throws if it does not resolve; with
        // neither intent, the notification gets no tap action.
        val launchIntent = activityClassName?.let {
            Intent(this,
                    Class.forName(it))
        }
                ?: packageManager?.getLaunchIntentForPackage(applicationInfo.packageName)
        launchIntent?.let {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE))
        }
        return notificationBuilder
    }


}
