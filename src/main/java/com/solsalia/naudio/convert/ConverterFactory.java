/*
 * Chooses a Converter for a source and a target path from their file extensions; callers still
 * call prepare() and start() on the result.
 */
package com.solsalia.naudio.convert;

import static app.files.FileNamesKt.getExtension;

import java.io.File;

/**
 * Picks a converter by the files' extensions.
 */
public class ConverterFactory {

    /** Keeps the format of srcPath (aac, amr or m4a); the target has the same extension. */
    public Converter getTrimConverter(String srcPath, String targetPath) {
        return new TrimConverter(srcPath, targetPath, getExtension(new File(targetPath)).toLowerCase());
    }

    /** AMR to m4a; null for any other pair. */
    public Converter getConverter(String srcPath, String targetPath) {
        // Example: call.AMR to call.m4a gives a TranscodeConverter; call.amr to call.mp3 gives
        // null.
        if (getExtension(new File(srcPath)).equalsIgnoreCase("amr") && getExtension(new File(targetPath)).equalsIgnoreCase("m4a")) {
            return new TranscodeConverter(srcPath, targetPath);
        }
        return null;
    }
}
