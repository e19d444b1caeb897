/*
 * Static helpers for a call recorder, many of them reading or writing the default
 * SharedPreferences through the getString2, getInt2 and getBoolean2 readers and the setString,
 * setInt and setBoolean writers, each write committed at once. A boolean
 * "automatic_configuration_switch" selects between two parallel key sets, one with a "presets"
 * suffix, for audio source and method, call delays, loudness and voice-call test state. The switch
 * is read again rather than cached, so flipping it changes which stored values are seen. Path
 * helpers turn the stored "/sdcard/..." recording folder into a real location, using a root read
 * once at class load and an optional secondary volume. Share and play helpers build intents with
 * FileProvider URIs on N and later and plain file URIs before, and launches other than
 * openInExternalPlayer go through launchActivity.
 */
package com.solsalia.callrecordercore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.solsalia.callrecordercore.platform.DeviceInfo;
import com.solsalia.callrecordercore.device.RecorderSettings;
import com.solsalia.callrecordercore.storage.HoneycombStorage;
import com.solsalia.callrecordercore.storage.ModernStorage;
import com.solsalia.callrecordercore.storage.NougatStorage;
import com.solsalia.callrecordercore.storage.PieStorage;
import com.solsalia.callrecordercore.storage.PreGingerbreadStorage;
import com.solsalia.callrecordercore.storage.StorageInfo;
import com.solsalia.callrecordercore.storage.StorageProvider;
import com.solsalia.callrecordercore.player.AdvancedPlayerActivity;
import com.solsalia.callrecordercore.player.SimplePlayerActivity;
import com.solsalia.callrecordercore.player.SimplePlayerActivityLowLevel;
import com.solsalia.callrecordercore.preferences.MainPreferencesActivity;
import com.with.recordercalling.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class RecordingUtils {
    /**
     * Default for "recording_path". Its leading "/sdcard" becomes a real location only after
     * resolveSdcardPath swaps in the cached root.
     */
    public static final String recordingsPath = String.format("/%s/CallRecordings", "sdcard"); //$NON-NLS-1$
    /**
     * Shared between threads only through the synchronized setMode and getMode, which both lock on
     * the class.
     */
    private static int mode = 0;
    /**
     * Evaluated once, when the class loads. A volume that is mounted or made writable later is not
     * seen for the rest of the process.
     */
    private static final String sdcardRoot = getStorageRoot();
    private static boolean pendingFlag = false;

    /**
     * Runs only on KitKat and later. It returns the whole array only when exactly two app
     * directories exist and the second, used as the secondary volume, is non-null. One directory,
     * three or more, or an unavailable second entry all give null, and callers read null as "no
     * secondary storage".
     */
    private static File[] getSecondaryStorageDirs(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        if (deviceInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            if (dirs != null && dirs.length == 2) {
                //dirs[0] is the primary storage SDCard, dirs[1] is the secondary
                if (dirs[1] != null) {
                    return dirs;
                }
            }
        }
        return null;
    }

    /**
     * Picks an implementation through a chain of SDK upper bounds: below 11 PreGingerbreadStorage,
     * below 23 HoneycombStorage, below 25 NougatStorage, below 28 PieStorage, otherwise
     * ModernStorage. For example, SDK 24 gets NougatStorage and SDK 26 gets PieStorage. A new
     * provider is created on each call.
     */
    private static StorageProvider getStorageProvider(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        return deviceInfo.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB ? PreGingerbreadStorage.create(context) :
                deviceInfo.getSdkVersion() < Build.VERSION_CODES.M ? HoneycombStorage.create(context) :
                        deviceInfo.getSdkVersion() < Build.VERSION_CODES.N_MR1 ? NougatStorage.create(context) :
                                deviceInfo.getSdkVersion() < Build.VERSION_CODES.P ? PieStorage.create(context) :
                                        ModernStorage.create(context);
    }

    /**
     * Rotates only the first len characters and drops the rest. A len longer than the string
     * throws StringIndexOutOfBoundsException.
     */
    public static String rot13Prefix(String input, int len) {
        return rot13(input.substring(0, len));
    }

    public static String rot13(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int ch = chars[i];
            // Letters in the first half of each alphabet move forward 13 and the rest move back
            // 13, so 'a' (97) becomes 'n' (110) and 'n' becomes 'a'. Applying it twice returns the
            // input, and digits, '=', '_' and all other characters are copied unchanged.
            if (ch >= 'a' && ch <= 'z') {
                if (ch <= 'm') {
                    ch += 13;
                } else {
                    ch -= 13;
                }
            } else if (ch >= 'A' && ch <= 'Z') {
                if (ch <= 'M') {
                    ch += 13;
                } else {
                    ch -= 13;
                }
            }
            chars[i] = (char) ch;
        }
        return new String(chars);
    }

    /**
     * "en_US" gives language "en" with country "US", while "en" gives a language-only locale. Any
     * part after a second underscore is ignored, and a null string throws NullPointerException.
     */
    public static Locale parseLocale(String localeString) {
        Locale locale;
        if (localeString.contains("_")) {
            String[] parts = localeString.split("_");
            locale = new Locale(parts[0], parts[1]);
        } else {
            locale = new Locale(localeString);
        }
        return locale;
    }

    public static void applyLocale(Context context, String localeValue) {
        String localeString = localeValue;
        // An empty value falls back to Settings2.DEFAULT_LANGUAGE.
        if(localeString.equals("")) {
            localeString = Settings2.DEFAULT_LANGUAGE.toString();
        }
        Locale locale = parseLocale(localeString);
        // The JVM default locale changes even when context is null. The context's resources are
        // updated only when both the context and its resources exist.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        if (context != null && context.getResources() != null) {
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }
    }

    public static synchronized void setMode(int value) {
        mode = value;
    }

    public static void initVoiceCallChecker(Context context) {
        // Reads the preset switch once and uses that value both to configure the StorageInfo and
        // to choose which voice-call key set resetVoiceCall clears, so both steps act on the same
        // set.
        PreferenceManager.getDefaultSharedPreferences(context);
        boolean usePresets = getBoolean2(context, "automatic_configuration_switch", false);
        Logger.debug("AudioRecorder", "Preset flag: " + String.valueOf(usePresets));
        getStorageInfo(context).configure(1, usePresets);
        resetVoiceCall(context, usePresets);
        Logger.debug("ServiceUtil", "VoiceCall checker is enabled");
    }

    /**
     * Clears the enabled flag, the test-done flag and the test counter of one key set and leaves
     * the other set as it is. Each write is committed separately.
     */
    public static void resetVoiceCall(Context context, boolean usePresets) {
        if (usePresets) {
            setBoolean(context, "audio-source-voice-call-enabled-presets", false);
            setBoolean(context, "audio-source-voice-call-test-done-presets", false);
            setInt(context, "audio-source-voice-call-test-counter-presets", 0);
        } else {
            setBoolean(context, "audio-source-voice-call-enabled", false);
            setBoolean(context, "audio-source-voice-call-test-done", false);
            setInt(context, "audio-source-voice-call-test-counter", 0);
        }
    }

    /**
     * Fixed defaults. The String variants exist because source, method and file type are stored as
     * string preferences and parsed back with Integer.valueOf or parseInt.
     */
    public static int getDefaultAudioSource() {
        return 4;
    }

    public static String getDefaultAudioSourceString() {
        return String.valueOf(getDefaultAudioSource());
    }

    public static int getDefaultAudioMethod() {
        return 1;
    }

    public static String getDefaultAudioMethodString() {
        return String.valueOf(getDefaultAudioMethod());
    }

    public static int getDefaultLoudness() {
        return 0x0;
    }

    public static int getDefaultFileType() {
        return 1;
    }

    public static String getDefaultFileTypeString() {
        return String.valueOf(getDefaultFileType());
    }

    /**
     * Field 0 pairs with the keys naming "in" and field 1 with those naming "out", and any other
     * field returns 0. When the active set's audio method is 1, it returns a fixed 500 or 1000 and
     * never reads the stored "_default" keys. Otherwise it reads the "delay_call_*_default" key of
     * the active set, with the same 500 and 1000 fallbacks.
     */
    public static int getDefaultDelay(Context context, int field) {
        if (getAudioMethodValue(context, getBoolean2(context, "automatic_configuration_switch", false))
                == 1) {
            if (field == 0) {
                return 500;
            }
            if (field == 1) {
                return 1000;
            }
        }

        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            if (field == 0) {
                return getInt2(context, "delay_call_in_default_presets", 500);
            }
            if (field == 1) {
                return getInt2(context, "delay_call_out_default_presets", 1000);
            }
        } else {
            if (field == 0) {
                return getInt2(context, "delay_call_in_default", 500);
            }            if (field == 1) {
                return getInt2(context, "delay_call_out_default", 1000);
            }
        }
        return 0;
    }

    public static void shareRecordings(Context context, String subject,  String text, List<String> paths) {
        Intent intent;
        // One path builds a single-stream send intent. Any other count, including zero, builds
        // ACTION_SEND_MULTIPLE with the URIs that could be made. A single path whose URI cannot be
        // made yields null, and nothing is shown.
        if(paths.size() == 1) {
            intent = createShareIntent(context, paths.get(0));
        }
        else {
            intent = createMultiShareIntent(context, paths);
        }
        if(intent != null) {
            if(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.N) {
                // Grants the receiver read access to the content URIs that getFileUri builds from
                // N on. setFlags replaces the intent's flags rather than adding to them.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setType("audio/*");
            // subject and text must be non-null, and empty ones are left out of the intent.
            if(!subject.isEmpty()) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if(!text.isEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            // The chooser goes through launchActivity, so a missing handler is only logged.
            launchActivity(context, Intent.createChooser(intent, context.getResources().getString(R.string.share_recording)), "ServiceUtil");
        }
    }

    /**
     * Used only for file URIs below N. The extension is upper-cased and tested in order, and the
     * first match wins. For example, "rec.3gp" gives "video/3gpp" and "rec.m4a" gives
     * "audio/mpeg". An extension matching none of the tests, including an empty one, keeps
     * "audio/amr".
     */
    private static String getMimeType(Uri uri) {
        String path = uri.getEncodedPath();
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);

        String type = "audio/amr";
        if (ext.toUpperCase().contains("3GP")) {
            type = "video/3gpp";
        } else if (ext.toUpperCase().contains("AMR")) {
            type = "audio/amr";
        } else if (ext.toUpperCase().contains("WAV")) {
            type = "audio/wav";
        }
        else if(ext.toUpperCase().contains("AAC")) {
            type = "audio/aac";
        }
        else if(ext.toUpperCase().contains("M4A") || ext.toUpperCase().contains("MP4")) {
            type = "audio/mpeg";
        }
        return type;
    }

    /**
     * Relies on the platform's extension table, which returns null for an extension it does not
     * know.
     */
    private static String getMimeTypeFromUri(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static void openInExternalPlayer(Activity activity, String filePath) {
        File file = new File(filePath);
        Uri uri;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // On N and later the file is exposed through the "<package>.fileprovider" authority, with
        // a read grant and a type from the platform table. Before N it uses a file URI and
        // getMimeType's type.
        if(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.N) {
            Logger.debug("ServiceUtil", "Playing external player: SDK >= 24");
            uri = FileProvider.getUriForFile(activity,
                    String.format("%s.%s", activity.getApplicationContext().getPackageName(), "fileprovider"), //$NON-NLS-1$ //$NON-NLS-2$
                    file);
            intent.setDataAndType(uri, getMimeTypeFromUri(uri));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        else {
            Logger.debug("ServiceUtil", "Playing external player: SDK <= 23");
            uri = Uri.fromFile(file);
            intent.setDataAndType(uri, getMimeType(uri));
        }
        // If startActivity throws, for example because no app handles the type,
        // RestartFailureNotifier is posted to the UI thread and the exception does not reach the
        // caller.
        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
            activity.runOnUiThread(new RestartFailureNotifier(activity));
        }
    }

    public static int getInboxMaxLimit(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Stored as a string with "100" as the default. A non-numeric value throws
        // NumberFormatException.
        String limit = prefs.getString("inbox_max_rec_limit", "100"); //$NON-NLS-1$
        return new Integer(limit).intValue();
    }

    public static int getFileType(Context context) {
        return Integer.valueOf(getString2(context, "file_type", getDefaultFileTypeString()));
    }

    public static boolean isRecordingSupported(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        RecorderSettings recorderSettings = new RecorderSettings(deviceInfo);
        // True only on SDK 23, and only when at least one of the four RecorderSettings checks
        // recognises the device.
        return DeviceInfo.getSdkVersion() == Build.VERSION_CODES.M && (recorderSettings.isKnownMarshmallowDevice() ||
                recorderSettings.isKnownMarshmallowModel() || recorderSettings.isKnownMarshmallowVariant() ||
                recorderSettings.isKnownMarshmallowBuild());
    }

    public static synchronized int getMode() {
        return mode;
    }

    public static Intent getAutoStartIntent() {
        Intent intent = new Intent();
        // Targets a fixed activity in another package without checking that it is installed. If it
        // is launched through launchActivity, a missing target only produces a log entry.
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        return intent;
    }

    public static boolean isVoiceCallMethodEnabled(Context context, int source, int type) {
        new DeviceInfo(context);
        // Below Jelly Bean only type 2 counts. From Jelly Bean on, source 2, 3 or 4 also counts.
        // isAudioMethodSupported passes the audio method as source and the file type as type.
        if (RecordingUtils.isSdkBelow(Build.VERSION_CODES.JELLY_BEAN)) {
            return type == 2;
        } else {
            return source == 2 ||
                    source == 3 ||
                    source == 4 ||
                    type == 2;
        }
    }

    /**
     * Reads, from the active set, the counter that setVoiceCallTestCounter advances and that
     * setVoiceCallEnabled and resetVoiceCall reset to 0.
     */
    public static int getTestCounter(Context context) {
        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            return getInt2(context, "audio-source-voice-call-test-counter-presets", 0);
        }
        return getInt2(context, "audio-source-voice-call-test-counter", 0);
    }

    /**
     * Uses the same key names that getLoudnessKey returns, so code that writes the preference by
     * key stays in step. The default is 0.
     */
    public static int getLoudnessLevel(Context context) {
        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            return getInt2(context, "loudness_level_presets", getDefaultLoudness());
        }
        return getInt2(context, "loudness_level", getDefaultLoudness());
    }

    public static void setLoudnessLevel(Context context, int level) {
        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            setInt(context, "loudness_level_presets", level);
        } else {
            setInt(context, "loudness_level", level);
        }
    }

    /**
     * "recording_sd" is a string flag, where "1" asks for the secondary volume; a non-numeric
     * value throws. If the flag is set and a secondary volume exists, the result is "<volume
     * dir>/CallRecordings". If the flag is set but there is no volume, the flag is written back as
     * "0" and the stored path is used from then on. The stored path may still start with
     * "/sdcard".
     */
    public static String getRecordingPath(Context context) {
        int sd = Integer.valueOf(getString2(context, "recording_sd", String.valueOf(0)));

        String path = getString2(context, "recording_path", recordingsPath);
        if (sd == 1) {
            if (hasSecondaryStorage(context)) {
                String sdPath = getRecordingsDirPath(context);
                if (sdPath != null) {
                    path = sdPath;
                }
            } else {
                setString(context, "recording_sd", String.valueOf(0));
            }
        }
        return path;
    }

    /**
     * The path relative to the recording folder, as the local backup and the cloud index store it
     * and their readers put the folder back in front: "a.amr" for a file inside it,
     * "../Sounds/CallRecord/a.amr" for one outside it.
     */
    public static String relativeToRecordingPath(Context context, String path) {
        // Both paths are resolved and split on runs of '/', so absolute paths start with a
        // matching empty segment and a trailing '/' adds no segment. For example, with the folder
        // "/storage/emulated/0/CallRecordings", the file
        // "/storage/emulated/0/Sounds/CallRecord/a.amr" splits into seven segments. The first four
        // match, one "../" stands for "CallRecordings", and "Sounds/CallRecord/a.amr" follows.
        String[] base = resolveSdcardPath(getRecordingPath(context)).split("/+");
        String[] file = resolveSdcardPath(path).split("/+");
        int common = 0;
        // The file's last segment is never compared, so the file name always stays in the output.
        // A path equal to the folder itself yields "../CallRecordings".
        while (common < base.length && common < file.length - 1 && base[common].equals(file[common])) {
            common++;
        }
        StringBuilder relative = new StringBuilder();
        for (int i = common; i < base.length; i++) {
            relative.append("../");
        }
        for (int i = common; i < file.length; i++) {
            relative.append(file[i]).append(i < file.length - 1 ? "/" : "");
        }
        return relative.toString();
    }

    public static Intent getPlayerPrefsIntent(Context context) {
        // The "action" extra selects the screen; getRunningIntent builds the same intent with
        // "running".
        Intent intent = new Intent(context, MainPreferencesActivity.class);
        intent.putExtra("action", "player_prefs");
        return intent;
    }

    public static boolean isVoiceCallTestDone(Context context) {
        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            return getBoolean2(context, "audio-source-voice-call-test-done-presets", false);
        }
        return getBoolean2(context, "audio-source-voice-call-test-done", false);
    }

    public static boolean isVoiceCallEnabled(Context context) {
        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            return getBoolean2(context, "audio-source-voice-call-enabled-presets", false);
        }
        return getBoolean2(context, "audio-source-voice-call-enabled", false);
    }

    /**
     * startPlayer chooses SimplePlayerActivityLowLevel when "audio-player-impl" equals
     * "player-custom", which this method writes.
     */
    public static void enableLowLevelPlayer(Context context) {
        setBoolean(context, "player_low_level", true);
        setString(context, "audio-player-impl", "player-custom");
    }

    public static void enableCustomPlayer(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        RecorderSettings recorderSettings = new RecorderSettings(deviceInfo);
        // Switches only on N and later, and only for devices that RecorderSettings marks as
        // preferring the low-level player; otherwise no preference is touched.
        if(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.N && recorderSettings.prefersLowLevelPlayer()) {
            RecordingUtils.enableLowLevelPlayer(context);
        }
    }

    /**
     * A null context or intent is logged at debug level and nothing starts. Only
     * ActivityNotFoundException is caught. Other exceptions, such as SecurityException, propagate
     * to the caller, and startActivitySafely catches that one.
     */
    public static void launchActivity(Context context, Intent intent, String name) {
        try {
            if (context != null && intent != null) {
                context.startActivity(intent);
            }
            else {
                Log.d(name, "Failed to start activity");
            }
        }
        catch (ActivityNotFoundException e) {
            Log.e(name, "Failed to start activity", e);
        }
    }

    /**
     * Builds "<second app files dir>/CallRecordings", or returns null when getSecondaryStorageDirs
     * finds no usable second volume.
     */
    public static String getRecordingsDirPath(Context context) {
        String ret = null;
        File[] dirs = getSecondaryStorageDirs(context);
        if (dirs != null) {
            ret = String.format("%s/%s", dirs[1].getAbsolutePath(), "CallRecordings");
        }
        return ret;
    }

    public static void applyToolbarTheme(Activity activity) {
        applyToolbarTheme(activity, true);
    }

    /**
     * Acts only below Lollipop, and only when arrowLeft is true. The layout must contain
     * R.id.toolbar, because the toolbar is used without a null check. The title and a left-arrow
     * icon are tinted with the same dark-theme primary text colour.
     */
    public static void applyToolbarTheme(Activity activity, boolean arrowLeft) {
        if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            if(arrowLeft) {
                int textColor = ContextCompat.getColor(activity,
                        android.support.design.R.color.abc_primary_text_material_dark);
                toolbar.setTitleTextColor(textColor);
                Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_left_white_24dp);
                icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                toolbar.setNavigationIcon(icon);
            }
        }
    }

    public static void applyAudioManager(Activity activity, AudioManager audioManager, boolean flag) {

    }

    /**
     * Thin wrappers over the default SharedPreferences. A key stored under a different type throws
     * ClassCastException.
     */
    public static String getString2(Context context, String key, String defaultValue) {
        return readString(context, key, defaultValue);
    }

    public static int getInt2(Context context, String key, int defaultValue) {
        return readInt(context, key, defaultValue);
    }

    public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        return readBoolean(context, key, defaultValue);
    }

    public static Long getLong2(Context context, String key, Long defaultValue) {
        return readLong(context, key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit writes synchronously and its result is ignored, so each setter blocks on disk I/O
        // and makes its own commit.
        editor.commit();
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager
        .getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setLong(Context context, String key, Long value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // A null value throws NullPointerException when it is unboxed for putLong, and the same
        // holds for readLong's default.
        editor.putLong(key, value);
        editor.commit();
    }

    public static void applySecondaryAudioParameters(Context context) {
        // Both the service name and the parameter string come from rot13Prefix, so only the
        // characters up to each given length are rotated and used. The four apply methods differ
        // only in their literals and prefix lengths.
        AudioManager audioManager = (AudioManager) context.getSystemService(rot13Prefix("nhqvbes_manual_number", 5));
        audioManager.setParameters(rot13Prefix("IBVPR_ERPBEQVAT_ZBQR=BADE_RECORDING", 23));
    }

    public static void applyPrimaryAudioParameters(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(rot13Prefix("nhqvbes_voice_info", 5));
        audioManager.setParameters(rot13Prefix("VAPNYY_ERPBEQVAT_ZBQR=BADE_PLAYING", 24));
    }

    public static void applySecondaryAudioParametersAlt(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(rot13Prefix("nhqvbes_manual_number", 5));
        audioManager.setParameters(rot13Prefix("IBVPR_ERPBEQVAT_ZBQR=BSS_RECORDING", 24));
    }

    public static void applyPrimaryAudioParametersAlt(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(rot13Prefix("nhqvbes_voice_info", 5));
        audioManager.setParameters(rot13Prefix("VAPNYY_ERPBEQVAT_ZBQR=BSS_PLAYING", 25));
    }

    public static void showTrashMessage(final Activity activity, final View parent) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The runnable gets the count as it was read, before this call's increment.
        int counter = prefs.getInt("trash-message-counter", 0);
        activity.runOnUiThread(new TrashMessageRunnable(counter, parent, activity));
        // The stored counter stops rising at 100 and never goes above it.
        if (counter < 100) {
            SharedPreferences.Editor e = prefs.edit();
            e.putInt("trash-message-counter", counter + 1);
            e.commit();
        }
    }

    public static void showRecordingItem(final Activity activity, RecordingMenu recordingMenu,
                                         final View parent, final Recording item) {
        PreferenceManager.getDefaultSharedPreferences(activity);

        // Only items with an empty phone number get the menu; any other item returns at once, and
        // a null phone number throws.
        if (!item.getPhoneNumber().isEmpty()) {
            return;
        }
        activity.runOnUiThread(new RecordingMenuRunnable(parent, activity, recordingMenu, item));
    }

    public static void openRecordingDetails(final Context context, RecordingDatabase recDb) {
        // Does nothing unless "immediate_action" is true and the database returns a latest
        // recording. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the details screen.
        // count_down is always true here.
        if(getBoolean2(context, "immediate_action", false)) {
            Intent intent = new Intent(context, RecordingDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Recording entry = recDb.getLatestRecording();
            if(entry != null) {
                intent.putExtra("name", entry.getDisplayName(context));
                intent.putExtra("phoneNumber", entry.getPhoneNumber());
                intent.putExtra("time", entry.getDate().getTime());
                intent.putExtra("path", entry.getFilePath());
                intent.putExtra("id", entry.getId());
                intent.putExtra("contactkey", entry.getContactKey());
                intent.putExtra("contactid", entry.getContactId());
                intent.putExtra("status", entry.getStatus());
                intent.putExtra("call_type", entry.getCallType());
                intent.putExtra("recording_duration", entry.getRecordingDuration());
                intent.putExtra("cloud_path", entry.getCloudPath());
                intent.putExtra("cloud_meta_path", entry.getCloudMetaPath());
                intent.putExtra("cloud_location", entry.getCloudLocation());
                intent.putExtra("editable", entry.getEditable());
                intent.putExtra("count_down", true);
                RecordingUtils.launchActivity(context, intent, "ServiceUtil");
            }
        }
    }

    public static void restartApp(Activity activity) {
        try {
            PreferenceManager.getDefaultSharedPreferences(activity);
            // The new main activity is launched before the current one finishes. An exception at
            // any step is logged and leaves the current activity open.
            Intent intent = RecordingUtils.createMainActivityIntent(activity);
            AdActivityBase.reset();
            RecordingUtils.launchActivity(activity, intent, "ServiceUtil");
            MainPreferencesActivity.onAppRestarted();
            activity.finish();
        } catch (Exception e) {
            Logger.debug("ServiceUtil","Failed to restart app");
        }
    }

    public static Intent createMainActivityIntent(Context context) {
        return new Intent(context, Settings2.mainActivityClass);
    }

    public static Intent getRunningIntent(Context context) {
        Intent intent = new Intent(context, MainPreferencesActivity.class);
        intent.putExtra("action", "running");
        return intent;
    }

    /**
     * Fields other than 0 and 1 are ignored. Values go to the "in" or "out" key of the active set,
     * which getDelayCall reads back.
     */
    public static void setDelayCall(Context context, int field, int value) {
        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            if (field == 0) {
                setInt(context, "delay_call_in_presets", value);
            } else if (field == 1) {
                setInt(context, "delay_call_out_presets", value);
            }
        } else {
            if (field == 0) {
                setInt(context, "delay_call_in", value);
            } else if (field == 1) {
                setInt(context, "delay_call_out", value);
            }
        }
    }

    public static int getDelayCall(Context context, int field) {
        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            if (field == 0) {
                // The fallback from getDefaultDelay is computed before every lookup, even when a
                // value is stored. For example, if nothing is stored under
                // "delay_call_out_presets" and the method is "1", field 1 gives 1000. Fields other
                // than 0 and 1 return 0.
                return getInt2(context, "delay_call_in_presets", getDefaultDelay(context, 0));
            } else if (field == 1) {
                return getInt2(context, "delay_call_out_presets", getDefaultDelay(context, 1));
            }
        } else {
            if (field == 0) {
                return getInt2(context, "delay_call_in", getDefaultDelay(context, 0));
            } else if (field == 1) {
                return getInt2(context, "delay_call_out", getDefaultDelay(context, 1));
            }
        }
        return 0;
    }

    public static String getLoudnessKey(Context context) {
        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            return "loudness_level_presets";
        } else {
            return "loudness_level";
        }
    }

    /**
     * Stores the outcome, marks the test as done and resets the counter to 0 in the active set, so
     * isVoiceCallTestDone reports true afterwards whatever the outcome.
     */
    public static void setVoiceCallEnabled(Context context, boolean enabled) {
        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            setBoolean(context, "audio-source-voice-call-enabled-presets", enabled);
            setBoolean(context, "audio-source-voice-call-test-done-presets", true);
            setInt(context, "audio-source-voice-call-test-counter-presets", 0);
        } else {
            setBoolean(context, "audio-source-voice-call-enabled", enabled);
            setBoolean(context, "audio-source-voice-call-test-done", true);
            setInt(context, "audio-source-voice-call-test-counter", 0);
        }
    }

    /**
     * Stores counter + 1, so callers pass the current value, for example from getTestCounter: a 2
     * is stored as 3.
     */
    public static void setVoiceCallTestCounter(Context context, int counter) {
        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            setInt(context, "audio-source-voice-call-test-counter-presets", counter + 1);
        } else {
            setInt(context, "audio-source-voice-call-test-counter", counter + 1);
        }
    }

    public static String getDateStamp() {
        // Writes two-digit day, month and year with no separators, in the default time zone.
        return DateFormat.format("ddMMyy", new Date()).toString();
    }

    public static String getTimestampWithOffset() {
        Calendar calendar = new GregorianCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        // Appends the raw zone offset in whole hours and ignores daylight saving. TimeUnit
        // truncates toward zero, so +5:30 (19,800,000 ms) adds "5", UTC adds "0" and -3:00 adds
        // "-3". The suffix therefore varies in length.
        int offset = timeZone.getRawOffset();
        String offsetHours = String.valueOf(TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS));
        DateFormat.format("ddMMyyHHmmss", new Date()).toString();
        Date now = new Date();
        return String.format("%s%s", new SimpleDateFormat("ddMMyyHHmmss", Locale.ENGLISH).format(now),
                offsetHours);
    }

    /**
     * Test-and-clear: returns true only while the flag is set, and leaves it false. Unlike the
     * mode accessors, it is not synchronized.
     */
    public static boolean consumePendingFlag() {
        if(pendingFlag) {
            pendingFlag = false;
            return true;
        }
        return false;
    }

    public static void onFlagChanged(boolean flag) {
    }

    public static boolean isMarshmallowOrLater() {
            return RecordingUtils.isSdkAtLeast(Build.VERSION_CODES.M);
    }

    public static boolean isIceCreamSandwichOrLater() {
        return  DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isOreoOrLater() {
        // Reads Build.VERSION.SDK_INT directly, while the other version checks go through
        // DeviceInfo.getSdkVersion.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Returns the external storage directory when it is mounted and writable, otherwise "/sdcard".
     * In the second case, resolveSdcardPath produces the same text it was given.
     */
    private static String getStorageRoot() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)
                && android.os.Environment.getExternalStorageDirectory()
                .canWrite() ? String.format("%s", //$NON-NLS-1$
                android.os.Environment
                        .getExternalStorageDirectory()
                        .getAbsolutePath())
                : String.format("/%s", "sdcard"); //$NON-NLS-1$
    }

    public static boolean isSdkBelow(int level) {
        return DeviceInfo.getSdkVersion() < level;
    }

    public static boolean isSdkAtLeast(int level) {
        return DeviceInfo.getSdkVersion() >= level;
    }

    public static String resolveSdcardPath(String path) {
        // Works only from Jelly Bean on. With root "/storage/emulated/0", "/sdcard/CallRecordings"
        // becomes "/storage/emulated/0/CallRecordings". A bare "/sdcard", null, an empty path and
        // any other prefix come back unchanged.
        if(isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            final String match = String.format("/%s/", "sdcard"); //$NON-NLS-1$
            if (path != null && !path.isEmpty()) {
                if (path.indexOf(match) == 0) {
                    // keep the separator that follows "/sdcard"
                    int len = match.length() - 1;
                    return String.format("%s%s", sdcardRoot, path.substring(len));
                }
            }
        }
        return path;
    }

    public static void startServiceCompat(Context context, Intent intent) {
        if (RecordingUtils.isOreoOrLater()) {
            // From O on, the started service must call startForeground shortly after starting, or
            // the platform raises an error.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startActivitySafely(Context context, Intent intent, String name) {
        // Adds a SecurityException catch on top of the ActivityNotFoundException that
        // launchActivity already handles.
        try
        {
            RecordingUtils.launchActivity(context, intent, name);
        }
        catch (SecurityException exc) {
            Log.e(name, "Failed to start activity", exc);
        }
    }

    public  static void sendLocalBroadcast(Context context, Intent intent) {
        // Reaches only receivers registered with LocalBroadcastManager inside this process.
        LocalBroadcastManager localBroadcastManager =  LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }
    public static StorageInfo getStorageInfo(Context context) {
        StorageProvider storageProvider = getStorageProvider(context);
        return storageProvider.getStorageInfo();
    }

    private static String readString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, defaultValue);
    }

    private static int readInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, defaultValue);
    }

    private static boolean readBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defaultValue);
    }

    private static Long readLong(Context context, String key, Long defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(key, defaultValue);
    }

    public static boolean isAudioMethodSupported(Context context) {
        // Combines the active audio method and the stored file type through
        // isVoiceCallMethodEnabled.
        return isVoiceCallMethodEnabled(context, getAudioMethod(context),
                getFileType(context));
    }

    public static boolean hasSecondaryStorage(Context context) {
        return RecordingUtils.getSecondaryStorageDirs(context) != null;
    }

    private static String getLastSegment(String path) {
        // Returns everything after the last '.', so "/x/rec.AMR" gives "AMR". With no dot the
        // whole path comes back, and "/a.b/rec" gives "b/rec".
        int index = path.lastIndexOf(".") + 1;
        return path.substring(index, path.length());
    }

    public static void applyTheme(Activity activity) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // "0" selects the light theme and "1" the other one. Any other number leaves the theme
        // unchanged, and a non-numeric value throws. setTheme affects only views inflated
        // afterwards.
        String s = prefs.getString("app-theme", "0");
        int theme = Integer.parseInt(s);
        if(theme == 0) {
            activity.setTheme(R.style.Theme_CallRecorder_Light);
        }
        else if(theme == 1) {
            activity.setTheme(R.style.Theme_CallRecorder);
        }
        if(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = activity.getWindow();

                // From Lollipop on the window may draw system bar backgrounds; a failure here is
                // only logged.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            catch (Exception e) {
                Log.e("ServiceUtil", "Unable to set status bar colour", e);
            }
        }
    }

    public static String getCallTypeLabel(Context context, int calltype) {
        // 0 gives the incoming label and every other value gives the outgoing one.
        if (calltype == 0) {
            return context.getResources().getString(R.string.incoming);
        } else {
            return context.getResources().getString(R.string.outgoing);
        }
    }

    private static Intent createShareIntent(Context context, String path) {
        Intent intent = new Intent("android.intent.action.SEND");
        Uri uri = getFileUri(context, path);
        // Returns null when no URI could be made, and shareRecordings then shows nothing.
        if(uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            return intent;
        }
        return null;
    }

    /**
     * Never returns null. Paths without a URI are skipped, so the list may be empty.
     */
    private static Intent createMultiShareIntent(Context context, List<String> pathList) {
        Intent multiIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<>();
        for(String path : pathList) {
            Uri uri = getFileUri(context, path);
            if(uri != null) {
                uris.add(uri);
            }
        }
        multiIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return multiIntent;
    }

    private static String replaceFileExtension(String path, String extension) {
        int first = 0;
        // Keeps everything up to and including the last '.', then appends the extension:
        // ("/x/rec.AMR", "amr") gives "/x/rec.amr". With no dot, only the extension is returned.
        int last = path.lastIndexOf(".") + 1;
        String basePath = path.substring(first, last);
        return String.format("%s%s", basePath, extension);
    }

    private static Uri getFileUri(Context context, String path) {
        String extension = getLastSegment(path);
        // An all-upper-case extension is lower-cased first, so "/x/rec.AMR" becomes "/x/rec.amr"
        // and both the File and the URI use that name. Extensions such as "amr" or "3gp" pass
        // unchanged.
        if(extension.equals(extension.toUpperCase())) {
            path = replaceFileExtension(path, extension.toLowerCase());
        }
        File file = new File(path);
        Uri uri = null;
        // On N and later the URI is null when the context or package name is missing, or when the
        // provider rejects the file with IllegalArgumentException. Before N it is always a file
        // URI.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.N) {
            if(context != null) {
                String packageName = context.getApplicationContext().getPackageName();
                if (packageName != null && !packageName.isEmpty()) {
                    try {
                        uri = FileProvider.getUriForFile(context,
                                String.format("%s.%s", packageName, "fileprovider"), //$NON-NLS-1$ //$NON-NLS-2$
                                file);
                    }
                    catch(IllegalArgumentException exc) {
                        Log.e("ServiceUtil", "IllegalArgumentException in getUriForFile", exc);
                    }
                }
            }
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Adds the six recording values to playIntent and returns that same intent, so the call can be
     * chained.
     */
    public static Intent putRecordingExtras(Context context, Intent playIntent, String name, int id, String contactKey, String filePath, int duration, int callType) {
        playIntent.putExtra("id", id);
        playIntent.putExtra("contactkey", contactKey);
        playIntent.putExtra("filepath", filePath);
        playIntent.putExtra("name", name);
        playIntent.putExtra("duration", duration);
        playIntent.putExtra("call_type", callType);
        return playIntent;
    }

    public static void startPlayer(Context context, String name, int id, String contactKey, String filePath, int duration, int callType) {
        Intent intent;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Checked in order: AdvancedPlayerActivity when Settings2.isRootless and
        // "background_player" are both true, else SimplePlayerActivityLowLevel when
        // enableLowLevelPlayer has set "player-custom", else SimplePlayerActivity.
        if(Settings2.isRootless(context) && prefs.getBoolean("background_player", false)) {
            intent = new Intent(context, AdvancedPlayerActivity.class);
        }
        else if(getString2(context, "audio-player-impl", "").equals("player-custom")) {
            intent = new Intent(context, SimplePlayerActivityLowLevel.class);
        }
        else {
            intent = new Intent(context, SimplePlayerActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        putRecordingExtras(context, intent, name, id, contactKey, filePath, duration, callType);
        RecordingUtils.launchActivity(context, intent, "ServiceUtil");
    }

    public static void playRecordingWithName(Context context, String displayName, String contactName, int id, String contactKey, String filePath, int duration, int callType) {
        String name = displayName;
        // contactName is used only when displayName is empty; a null displayName throws.
        if(name.isEmpty()) {
            name = contactName;
        }
        RecordingUtils.startPlayer(context, name, id, contactKey, filePath, duration, callType);
    }

    public static void playRecording(Context context, Recording item) {
        if(item == null) {
            return;
        }
        // Passes the item's display name, with its contact name as the fallback, together with its
        // stored fields.
        playRecordingWithName(context, item.getDisplayName(context), item.getContactName(), item.getId(), item.getContactKey(), item.getFilePath(), item.getRecordingDuration(), item.getCallType());
    }

    public static int getMediaDuration(Context context, String path) {
        // An empty path returns -1 without touching MediaPlayer. MediaPlayer.create returns null
        // when it cannot open the source, and the resulting NullPointerException falls into the
        // Throwable branch, so the result stays -1.
        if(path.isEmpty()) {
            return -1;
        }
        int ret = -1;
        MediaPlayer mp = null;
        try {
            Uri uri = Uri.parse(path);
            mp = MediaPlayer.create(context, uri);
            ret = mp.getDuration();
            mp.reset();
            mp.release();
        } catch(IllegalArgumentException | IllegalStateException  exc) {
            Logger.error("ServiceUtil", "Faild to  get duration from file", exc);
        } catch (Throwable exc) {
            // any other failure leaves the duration as it is
        }
        return  ret;
    }

    public static String formatDuration(long duration) {
        // Input is in milliseconds, and -1, the failure value of getMediaDuration, prints as
        // "0:00". The hour field appears only when non-zero, and minutes are zero-padded only
        // after it: 7,384,000 gives "2:03:04" and 61,000 gives "1:01".
        if (duration == -1) {
            duration = 0;
        }
        String time;
        long hours = duration / (1000 * 60 * 60);
        if (hours != 0) {
            time = String.format("%d:%02d:%02d", //$NON-NLS-1$
                    hours, (duration % (1000 * 60 * 60)) / (1000 * 60),
                    ((duration % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        } else {
            time = String.format("%d:%02d", //$NON-NLS-1$
                    (duration % (1000 * 60 * 60)) / (1000 * 60),
                    ((duration % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        }
        return time;
    }

    public static int parseDuration(String duration)  {
        int durationMillis = -1;
        String parts[] = duration.split(":");
        if(parts.length > 1) {
            // Hours only with three fields, as formatDuration writes them: "1:02:05" gives
            // 3,600,000 + 120,000 + 5,000 = 3,725,000, and "2:05" gives 125,000. Input without ":"
            // returns -1, and non-numeric fields throw NumberFormatException. The int result
            // overflows from 597 hours up.
            int hours = parts.length == 3 ? Integer.valueOf(parts[0]) * (3600 * 1000) : 0;
            int minutes = Integer.valueOf(parts[parts.length - 2]) * (60 * 1000);
            int seconds = Integer.valueOf(parts[parts.length - 1]) * 1000;
            durationMillis = hours + minutes + seconds;
        }
        return durationMillis;
    }

    public static int getAudioSource(Context context) {
        int source;
        // Stored as a string under the active set's key, with "4" as the default. A non-numeric
        // value throws NumberFormatException.
        if(getBoolean2(context, "automatic_configuration_switch", false)) {
            source = Integer.valueOf(getString2(context, "audio_source_presets", getDefaultAudioSourceString()));
        } else {
            source = Integer.valueOf(getString2(context, "audio_source", getDefaultAudioSourceString()));
        }
        return source;
    }

    /**
     * The caller supplies usePresets instead of this method reading it; getDefaultDelay and
     * getAudioMethod pass the current switch value.
     */
    public static int getAudioMethodValue(Context context, boolean usePresets) {
        if(usePresets) {
            return  Integer.parseInt(getString2(context, "audio_method_presets", String.valueOf(getDefaultAudioMethod())));
        } else {
            return  Integer.parseInt(getString2(context, "audio_method", String.valueOf(getDefaultAudioMethod())));
        }
    }

    public static int getAudioMethod(Context context) {
        return  getAudioMethodValue(context, getBoolean2(context, "automatic_configuration_switch", false));
    }

    public static void copyDeviceInfo(Context context) {
        final DeviceInfo deviceInfo = new DeviceInfo(context);
        final String deviceString = deviceInfo.getDescription();

        // Below Honeycomb the text goes through the legacy text ClipboardManager; from Honeycomb
        // on it is set as a ClipData labelled "Device info". Both paths end with the same long
        // toast.
        if (isSdkBelow(Build.VERSION_CODES.HONEYCOMB)) {
            copyToClipboard(context, deviceString);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Device info", deviceString);
            clipboard.setPrimaryClip(clip);
        }

        Toast t = Toast.makeText(context,
                context.getResources().getString(R.string.copied_to_clipboard),
                Toast.LENGTH_LONG);
        t.show();
    }

    private static void copyToClipboard(final Context context, final String text) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    public enum Screen {
        MAIN_SCREEN, PLAYER_SCREEN, CONVERTER
    }
}
