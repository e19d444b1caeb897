/*
 * Reports the running device from android.os.Build fields. Nothing from the context is kept, so
 * every value is read fresh from Build on each call.
 */
package com.solsalia.callrecordercore.platform;

import android.content.Context;
import android.os.Build;

/**
 * The device the app runs on.
 */
public class DeviceInfo {

    public DeviceInfo(Context context) {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The device maker's name, which BuiltInRecorder compares with its known recorders.
     */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The text "copy device info" puts on the clipboard.
     */
    public String getDescription() {
        // Builds one line per field joined by "\n". SDK_INT fills the %d, so it appears as a plain
        // integer in parentheses after the release name.
        return String.format("Manufacturer: %s\nModel: %s\nDevice: %s\nProduct: %s\nAndroid: %s (SDK %d)\nBuild: %s",
                Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.PRODUCT, Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT, Build.DISPLAY);
    }
}
