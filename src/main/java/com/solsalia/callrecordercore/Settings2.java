/*
 * Static switches read from the app's preferences through RecordingUtils.getBoolean2, each with
 * its own default when the key was never stored, plus one eager singleton for the feature check.
 * The pro, ad-free and auto-save checks all read the same key, so they always agree. isRootless
 * and isFeatureEnabled ignore stored state entirely.
 */
package com.solsalia.callrecordercore;

import android.content.Context;

import java.util.Date;
import java.util.Locale;

/**
 * App-wide flags. The pro and ad-free state is the stored purchase "purchase_pro"; nothing in the
 * app writes it, so the app runs unpaid.
 */
public class Settings2 {
    /**
     * Set by the Application class: the main screen and the settings screen.
     */
    public static Class<?> mainActivityClass;
    public static Class<?> settingsActivity;

    public static final Locale DEFAULT_LANGUAGE = Locale.ENGLISH;
    /**
     * The number a built-in recording gets when none is known; null stores it flagged and empty.
     */
    public static String defaultNumber = null;

    /**
     * Feature 1: the user chooses the cloud service (Dropbox or Google Drive).
     */
    public static final int FEATURE_CLOUD_CHOICE = 1;

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one object, which holds no state of its own.
     */
    private static final Settings2 instance = new Settings2();

    public static Settings2 getInstance() {
        return instance;
    }

    /**
     * Only FEATURE_CLOUD_CHOICE answers true; any other number, 0 and negatives included, is off.
     */
    public boolean isFeatureEnabled(int feature) {
        return feature == FEATURE_CLOUD_CHOICE;
    }

    public static boolean isPro(Context context) {
        // A key never stored counts as not pro.
        return RecordingUtils.getBoolean2(context, "purchase_pro", false);
    }

    /**
     * Ads are off for a pro user, the cut-and-share ad too.
     */
    public static boolean isAdFree(Context context) {
        return isPro(context);
    }

    /**
     * Auto-save of the contacts on the autosave list is a pro feature.
     */
    public static boolean isAutoSaveEnabled(Context context) {
        return isPro(context);
    }

    public static boolean isSyncEnabled(Context context) {
        // Sync stays off until the key is stored as true, while mp4 conversion and cut-and-share
        // below default to on.
        return RecordingUtils.getBoolean2(context, "dropbox_sync", false);
    }

    public static boolean isConvertToMp4Enabled(Context context) {
        return RecordingUtils.getBoolean2(context, "convert_to_mp4", true);
    }

    public static boolean isCutAndShareEnabled(Context context) {
        return RecordingUtils.getBoolean2(context, "cut_and_share", true);
    }

    /**
     * The app records without root, so the background player (AdvancedPlayerActivity) is open to
     * everyone who turns "background_player" on.
     */
    public static boolean isRootless(Context context) {
        // Answers true for every context; the context is never read.
        return true;
    }

    /**
     * null forgets the date of the last cloud backup.
     */
    public static void setBackupDate(Context context, Date date) {
        // The date is kept as epoch milliseconds, so null writes 0 under the same key.
        RecordingUtils.setLong(context, "backup_date", date == null ? 0 : date.getTime());
    }
}
