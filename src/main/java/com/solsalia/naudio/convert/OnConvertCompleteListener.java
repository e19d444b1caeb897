/*
 * Callback for a Converter run; Converter posts every call through a main-looper handler.
 */
package com.solsalia.naudio.convert;

/**
 * Told about the end of a conversion on the main looper. Progress is a percentage, 0 to 100.
 */
public interface OnConvertCompleteListener {

    void onConvertComplete(String srcPath, String targetPath);

    void onConvertCancelled();

    void onConvertProgress(long progress);
}
