/*
 * Gathers the device checks the app needs. It picks the storage permission that applies on this
 * SDK and tests whether it or READ_CONTACTS is granted. It checks that a network is up before a
 * cloud action, and whether the call number is handled the old way. The SDK level always comes
 * from DeviceInfo.getSdkVersion, so the storage check and the storage request always name the same
 * permission.
 */
package com.solsalia.callrecordercore;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.solsalia.callrecordercore.platform.DeviceInfo;
import com.with.recordercalling.R;

public class DeviceUtils {

    /**
     * From API 33 reading the recordings needs READ_MEDIA_AUDIO, before it the storage permission.
     */
    private static String storagePermission() {
        return DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, storagePermission()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity activity) {
        // Uses request code 1; the result goes to the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{storagePermission()}, 1);
    }

    public static boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the device is online. Otherwise it tells the user that the cloud service (0
     * Dropbox, 1 Google Drive) cannot be reached.
     */
    public static boolean checkCloudConnection(Context context, int cloudType) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, just like a network that is not
        // connected.
        boolean connected = network != null && network.isConnected();
        if (!connected) {
            // Any cloudType other than 1 gets the Dropbox message, not only 0.
            Toast.makeText(context, cloudType == 1 ? R.string.no_connection_gdrive : R.string.no_connection_dropbox,
                    Toast.LENGTH_LONG).show();
        }
        return connected;
    }

    /**
     * Before Android P the app learns the number of a call itself; from P on it comes from the
     * built-in recorder's file names.
     */
    public static boolean isLegacyDevice() {
        // Example: API 27 gives true, API 28 gives false.
        return DeviceInfo.getSdkVersion() < Build.VERSION_CODES.P;
    }
}
