/*
 * Runs built-in recorder work requested by BuiltInRecorder.startScan and startCallHandling, one
 * intent at a time on the IntentService worker thread. The action extra selects the work. Action 1
 * scans at once with type 0 and the current time for both call times, handles what it finds and
 * broadcasts a list refresh. Action 2 stores the call's number, type and times in the singleton
 * and schedules 8 scans 500 ms apart, which run on the recorder's own scheduler after this intent
 * has finished. On Oreo and later each intent first shows a foreground notification.
 */
package com.solsalia.callrecordercore.builtinrecorder;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.solsalia.callrecordercore.AppSettings;
import com.solsalia.callrecordercore.RecordingDatabase;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.Settings2;
import com.with.recordercalling.R;

import java.util.ArrayList;

/**
 * Intent service that imports recordings of the built-in recorder.
 * Action 1 scans the recording directory right away, action 2 stores the
 * finished call's information and schedules repeated scans.
 */
public class BuiltInRecorderIntentService extends IntentService {

    private Context context = null;
    private int action = 0;
    /**
     * A fixed id, so every intent updates the same foreground notification instead of adding
     * another.
     */
    private static int notificationId = 1004;

    private RecordingDatabase recordingDb;

    public BuiltInRecorderIntentService() {
        // The name passed to super names the IntentService worker thread.
        super("WidgetService");
    }

    /**
     * Sends a broadcast to the application to refresh the list of recordings.
     */
    private void sendRefreshBroadcast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        intent.setAction("com.solsalia.broadcast.refresh_recording_list");
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        recordingDb = new RecordingDatabase(context);
    }


    @Override
    public void onDestroy() {
        // Removes the foreground notification that was shown on Oreo and later when the service
        // stops.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * An intent arrived and needs to be processed
     *
     * @param workIntent incoming intent
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        action = workIntent.getIntExtra("action", 0);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (RecordingUtils.isOreoOrLater()) {
            showForegroundNotification();
        }

        switch (action) {
            case 1:
                // False means saveRecording skips saving AppSettings; isInCallWindow still uses
                // the call times from the last setCallInfo, not these timestamps.
                ArrayList<BuiltInRecorder.RecordingEntry> recordings = BuiltInRecorder.getInstance(context).collectNewRecordings(context, 0, System.currentTimeMillis(), System.currentTimeMillis(), false);
                BuiltInRecorder.getInstance(context).handleRecordings(recordings, false);
                sendRefreshBroadcast();
                break;
            case 2:
                String phoneNumber = workIntent.getStringExtra("phoneNumber");
                int currentCallType = workIntent.getIntExtra("currentCallType", 0);
                long startOfCallCurrentTimeMillis = workIntent.getLongExtra("startOfCallCurrentTimeMillis", 0);
                long endOfCallCurrentTimeMillis = workIntent.getLongExtra("endOfCallCurrentTimeMillis", 0);
                BuiltInRecorder.getInstance(context).setCallInfo(phoneNumber, currentCallType, startOfCallCurrentTimeMillis, endOfCallCurrentTimeMillis);
                // Only schedules the scans, so this intent returns at once. No refresh is
                // broadcast here, because RetryScanTask sends its own after each find.
                BuiltInRecorder.getInstance(context).scheduleRetry(8, 500, false);
                break;
            default:
                break;
        }
        // Below Oreo no notification was started, so this only makes sure none is left.
        if (!RecordingUtils.isOreoOrLater()) {
            stopForeground(true);
        }
    }

    private void showForegroundNotification() {
        Intent notificationIntent;
        Class<?> settingsActivity = Settings2.settingsActivity;
        notificationIntent = new Intent(this, settingsActivity);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Newer Android versions require a mutability flag. Tapping the notification opens the
        // app's settings activity, and CLEAR_TOP with SINGLE_TOP reuses an existing instance.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        String linking_channel = "ChannelSyncing";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, linking_channel);
        // Notification channels exist only on Oreo and later, so the channel is created there
        // before the notification is built.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AppSettings.createNotificationChannel(this, linking_channel);
        }

        builder.setSmallIcon(R.drawable.ic_sync_notification);

        builder.setContentTitle(this.getResources().getString(R.string.call_recorder));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        String titleNotification = this.getResources().getString(R.string.processing);
        builder.setContentText(titleNotification);

        Notification notification = builder.build();
        // FLAG_NO_CLEAR stops the user from dismissing the notification while processing runs.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // Called before the action switch, so the service stays in the foreground for the whole
        // scan.
        startForeground(notificationId, notification);
    }
}
