/*
 * Builds the path a new recording is written to, from the recording folder setting, the call time,
 * the call direction and the number.
 */
package com.solsalia.callrecordercore;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameBuilder {

    /**
     * The path of a recording in the app's folder. Example: number "+15550100", call type 0,
     * extension "m4a" at 2019-08-23 14:30:12 give "<recording path>/20190823_143012_in_+15550100.m4a".
     * Call type 0 is "in", others "out"; an empty number gives "unknown".
     */
    public static String build(Context context, String phoneNumber, int callType, String extension, Date date) {
        // Everything but digits and '+' is dropped. Example: "+1 (555) 0100" gives "+15550100";
        // null, or a number with no digits, gives "unknown".
        String number = phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9+]", "");
        return String.format("%s/%s_%s_%s.%s", RecordingUtils.resolveSdcardPath(RecordingUtils.getRecordingPath(context)),
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date), callType == 0 ? "in" : "out",
                number.isEmpty() ? "unknown" : number, extension);
    }
}
