package com.solsalia.callrecordercore.builtinrecorder;

import android.content.Context;

import com.solsalia.callrecordercore.RecordingUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * File filtering to select candidate recordings from the built-in recorder.
 */
public class RecordingFileFilter implements FileFilter {
    /**
     * Matched case-insensitively against the end of the file name.
     */
    private static final String[] SUPPORTED_EXTENSIONS = {
            ".aac", ".mp3", ".wav", ".ogg", ".midi", ".3gp", ".mp4", ".m4a", ".amr", ".flac"
    };
    private Context context = null;
    private long lastRecordingDate;
    private long newestModified = 0;
    private File newestFile;

    /**
     * RecordingFileFilter C'tor
     *
     * @param context application context
     */
    public RecordingFileFilter(Context context) {
        // retrieve last recording's modification date
        lastRecordingDate = RecordingUtils.getLong2(context, "built_in_recorder_last_recording_date", 0L);
        // Starting from the stored date means getNewestModified returns it unchanged when no file
        // is accepted.
        newestModified = lastRecordingDate;
    }

    /**
     * Updates timestamp when newest recording was detected
     *
     * @param newModified
     */
    private void updateNewest(long newModified, File name) {
        if (newestModified < newModified) {
            newestModified = newModified;
            newestFile = name;
        }
    }

    @Override
    public boolean accept(File file) {

        long modified = file.lastModified();
        // Only strictly newer files pass, so a file with exactly the stored date is skipped. For
        // example, stored 1000 and files at 900, 1000, 1500 and 1200 accept 1500 and 1200 and
        // leave newest at 1500.
        if (modified <= lastRecordingDate || !hasSupportedExtension(file))
            return false;

        updateNewest(modified, file);
        return true;
    }

    public long getNewestModified() {
        return newestModified;
    }

    /**
     * Checks if a given file has one of the supported audio extensions.
     *
     * @param file file to check
     * @return true if extension is supported
     */
    public boolean hasSupportedExtension(File file) {
        for (String supportedExtension : SUPPORTED_EXTENSIONS) {
            if (file.getName().toLowerCase().endsWith(supportedExtension)) {
                return true;
            }
        }
        return false;
    }
}
