/*
 * Answers whether this device appears on fixed lists of devices with known recorder behaviour. The
 * Marshmallow checks read android.os.Build directly. The player check goes through DeviceInfo.
 * Each check is a List.contains on exact strings, so entries must match the build value character
 * for character.
 */
package com.solsalia.callrecordercore.device;

import android.os.Build;

import com.solsalia.callrecordercore.platform.DeviceInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Lists of devices with known recorder behaviour. Each list names devices by one build field; the
 * lists are empty until a device is known, so every check answers false.
 */
public class RecorderSettings {
    /**
     * Arrays.asList with no arguments gives a fixed-size list, so entries are added by writing
     * them here, not at run time.
     */
    private static final List<String> MARSHMALLOW_DEVICES = Arrays.asList();
    private static final List<String> MARSHMALLOW_MODELS = Arrays.asList();
    private static final List<String> MARSHMALLOW_VARIANTS = Arrays.asList();
    private static final List<String> MARSHMALLOW_BUILDS = Arrays.asList();
    private static final List<String> LOW_LEVEL_PLAYER_MAKERS = Arrays.asList();

    private final DeviceInfo deviceInfo;

    public RecorderSettings(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /** Build.DEVICE on the Marshmallow list. */
    public boolean isKnownMarshmallowDevice() {
        return MARSHMALLOW_DEVICES.contains(Build.DEVICE);
    }

    /** Build.MODEL on the Marshmallow list. */
    public boolean isKnownMarshmallowModel() {
        return MARSHMALLOW_MODELS.contains(Build.MODEL);
    }

    /** Build.PRODUCT on the Marshmallow list. */
    public boolean isKnownMarshmallowVariant() {
        return MARSHMALLOW_VARIANTS.contains(Build.PRODUCT);
    }

    /** Build.DISPLAY on the Marshmallow list. */
    public boolean isKnownMarshmallowBuild() {
        return MARSHMALLOW_BUILDS.contains(Build.DISPLAY);
    }

    /** The device maker plays recordings best through the low-level (MediaCodec) player. */
    public boolean prefersLowLevelPlayer() {
        // The maker name is lowercased before the lookup, so entries in LOW_LEVEL_PLAYER_MAKERS
        // must be written in lowercase to ever match.
        return LOW_LEVEL_PLAYER_MAKERS.contains(deviceInfo.getManufacturer().toLowerCase());
    }
}
