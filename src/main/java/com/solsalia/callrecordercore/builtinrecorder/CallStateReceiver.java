/*
 * Tracks the call state across broadcasts in static fields. Ringing marks an incoming call, off
 * hook straight from idle marks an outgoing one, and leaving off hook for any other state ends the
 * call. At that end, and only while "built_in_recorder" is stored as true, the number, type and
 * start and end times go to BuiltInRecorder.startCallHandling.
 */
package com.solsalia.callrecordercore.builtinrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.solsalia.callrecordercore.RecordingUtils;

/**
 * Follows the PHONE_STATE broadcasts and, while the built-in recorder is on, hands each finished call to
 * BuiltInRecorder.startCallHandling. A call that rings and ends without being answered is not handed on.
 */
public class CallStateReceiver extends BroadcastReceiver {
    /**
     * Kept across broadcasts, each of which reaches a new receiver instance.
     */
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static String number = "";
    private static int callType = 0;
    private static long callStartMillis = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null)
            return;
        // A repeat of the current state skips the transition logic, so a second broadcast of the
        // same state only updates the number below.
        if (!state.equals(lastState)) {
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                // 0 is an incoming call.
                callType = 0;
                number = "";
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // Off hook straight from idle is an outgoing call (1).
                if (lastState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    callType = 1;
                    number = "";
                }
                // Every entry into off hook, from idle or from ringing, restarts the call clock.
                callStartMillis = System.currentTimeMillis();
            } else if (lastState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                    && RecordingUtils.getBoolean2(context, "built_in_recorder", false)) {
                BuiltInRecorder.startCallHandling(context, number, callType, callStartMillis, System.currentTimeMillis());
            }
            lastState = state;
        }
        // With READ_CALL_LOG the number comes in a second broadcast of the same state.
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (incomingNumber != null) {
            number = incomingNumber;
        }
    }
}
