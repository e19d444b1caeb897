/*
 * Shows the progress of a conversion run by ConverterService and shares the result when it ends.
 * onCreate reads the "id" and "count" extras and, unless the app is ad-free, sets up ads. Each
 * onResume binds through ConverterConnection, which fills converter, request and recordingDetails;
 * each onPause unbinds again. The service reports through ConvertListener: onProgress moves the
 * bar, onCancelled shows a failure, and onComplete posts ShareResultRunnable, which shares and
 * finishes the activity.
 */
package com.solsalia.callrecordercore

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.solsalia.audioservice.coverter.ConvertListener
import com.solsalia.audioservice.coverter.ConvertRequest
import com.solsalia.audioservice.coverter.ConverterService
import com.solsalia.callrecorder.ViewIds
import com.solsalia.callrecordercore.ads.AdFactory
import com.solsalia.callrecordercore.a.AdPlaybackControls
import com.solsalia.callrecordercore.a.PlaybackControls
import com.with.recordercalling.R

class ShareActivity : AppCompatActivity(), ConvertListener {
    /**
     * Null while unbound, so every use goes through safe calls.
     */
    var converter: ConverterService.LocalBinder? = null
    /**
     * Either the service's pending request or, with none pending, its last completed one.
     */
    var request: ConvertRequest? = null
    /**
     * ShareResultRunnable reads "title" and "description" from this map when sharing.
     */
    var recordingDetails: HashMap<String, String>? = null
    private var adManager: PlaybackControls? = null
    /**
     * Created only when "count" is 0. ShareResultRunnable checks it to delay sharing until the ad
     * closes.
     */
    internal var adLoader: AdPlaybackControls? = null
    private var recordingCount: Int
    /**
     * -1 when the launching intent has no "id" extra; ConverterConnection compares it with the
     * service's request id.
     */
    var recordingId: Int
        private set
    private val serviceConnection: ConverterConnection

    init {
        this.serviceConnection = ConverterConnection(this)
        this.recordingCount = 0
        this.recordingId = -1
    }

    companion object {

        @JvmStatic
        fun getEditedPath(): String {
            // The trailing slash lets ShareLauncher append a file name directly, as in
            // ".../CallRecordings/edited/call.m4a".
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallRecordings/edited/"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before setContentView, so the inflated layout uses it.
        RecordingUtils.applyTheme(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        if (findViewById<Toolbar>(ViewIds.toolbar) != null) {
            setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        }
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
        if (progressBar != null) {
            // onProgress passes the service's value through toInt unchanged, so this scale reads
            // it as a percentage from 0 to 100.
            progressBar.setMax(100)
        }
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        if (toolbar != null) {
            toolbar.setTitle(R.string.share)
        }
        if (getIntent() != null) {
            // The defaults of -1 and 0 apply when an extra is absent.
            this.recordingId = getIntent().getIntExtra("id", -1)
            this.recordingCount = getIntent().getIntExtra("count", 0)
        }
        if (!Settings2.isAdFree(this)) {
            val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            val viewGroup = findViewById<View>(R.id.adMobView) as ViewGroup
            this.adManager = AdFactory.createPlaybackControls(this, sharedPreferences, viewGroup)
            this.adManager?.setListener(RecordingUtils.Screen.CONVERTER)
            // The count comes from the "count" extra set by ShareLauncher; any nonzero value skips
            // the ad loader.
            if (this.recordingCount == 0) {
                this.adLoader = AdFactory.createAdPlaybackControls(this, true)
            }
        }
    }

    override fun onDestroy() {
        this.adManager?.stop()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            finish()
        }
        // Returning true consumes every item, not only the home button.
        return true
    }

    override fun onPause() {
        // Leaving the screen for good cancels the conversion and keeps the listener, so onCancelled
        // shows "convert failed". A plain pause removes it and lets the service keep converting.
        if (isFinishing()) {
            this.converter?.cancel()
        } else {
            this.converter?.removeListener(this)
        }
        // Unbinding here pairs with the bind in onResume; the next resume binds again and re-adds
        // the listener on connect.
        unbindService(this.serviceConnection)
        this.adManager?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        this.adManager?.resume()
        val intent = Intent(this, ConverterService::class.java)
        // BIND_AUTO_CREATE: binding creates the service if it is not running.
        bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)
    }

    fun showCallerImage(key: String?) {
        if (key != null && key.length > 0) {
            // An empty contact key, which ShareLauncher stores when the recording has none, never
            // reaches this lookup.
            val bitmap: Bitmap? = Recording.loadContactPhoto(key, getBaseContext(), 2)
            if (bitmap != null) {
                findViewById<ImageView>(ViewIds.callerImageView)?.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * The activity stays open, so the failure message remains visible with the progress bar
     * hidden.
     */
    override fun onCancelled() {
        val textView = findViewById<TextView>(ViewIds.textView)
        if (textView != null) {
            textView.setText(getString(R.string.convert_failed))
        }
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE)
        }
    }

    override fun onComplete(request: ConvertRequest) {
        // runOnUiThread runs the task at once when already on the UI thread, as happens when
        // ConverterConnection calls this.
        runOnUiThread(ShareResultRunnable(this, request))
    }

    override fun onProgress(progress: Long) {
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
        if (progressBar != null) {
            progressBar.setProgress(progress.toInt())
        }
    }
}
