/*
 * Opens the cloud settings screen for the right backup service, or names that service for display.
 * Both entry points ask CloudServiceSelector for the stored service and treat type 0 as Dropbox
 * and type 1 as Google Drive. openCloudSettings picks the screen in a fixed order: a linked
 * service first, then an explicit login action, then an available Dropbox, and finally either a
 * chooser dialog or the plain Dropbox screen. The chooser's list order must match the case numbers
 * in CloudChoiceListener.
 */
package com.solsalia.callrecordercore.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.solsalia.callrecordercore.CloudChooserAdapter;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.Settings2;
import com.with.recordercalling.R;

public class CloudHelper {
    /**
     * Returns a name only for a service that is both selected and linked. A missing selector type
     * (null service), an unlinked service or any other type gives an empty string.
     */
    public static String getServiceName(Context context) {
        CloudService cloudService = new CloudServiceSelector(context).createService();
        if (cloudService != null && cloudService.getType() == 0 && cloudService.isLinked()) {
            return "Dropbox";
        } else if (cloudService != null && cloudService.getType() == 1 && cloudService.isLinked()) {
            return "Google drive";
        }

        return "";
    }

    public static void openCloudSettings(Context context) {
        openCloudSettings(context, null);
    }

    /**
     * Item positions 0 (Dropbox) and 1 (Google Drive) are the "which" values that
     * CloudChoiceListener switches on.
     */
    private static Dialog createChooserDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String services[] = {context.getResources().getString(R.string.dropbox), context.getResources().getString(R.string.gdrive)};
        builder.setTitle(R.string.select_cloud_service);
        builder.setAdapter(new CloudChooserAdapter(context, R.id.text1, services, new Integer[]{R.drawable.dropbox, R.drawable.gdrive32}), new CloudChoiceListener(context));
        return builder.create();
    }

    /**
     * loginAction may be null. It matters only when no service is linked; for example, with Google
     * Drive selected but unlinked and "cloud.dropbox.login" passed, the Dropbox screen opens with
     * auto-login.
     */
    public static void openCloudSettings(Context context, String loginAction) {
        // Without a context no intent or dialog can be built, so the call does nothing.
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(context, CloudSettingsActivity.class);
        CloudService cloudService = new CloudServiceSelector(context).createService();
        if (cloudService != null && cloudService.getType() == 0 && cloudService.isLinked()) {
            intent.setAction("");
            RecordingUtils.startActivitySafely(context, intent, "Utils");
        } else if (cloudService != null && cloudService.getType() == 1 && cloudService.isLinked()) {
            intent.setAction("cloud.GDRIVE");
            RecordingUtils.startActivitySafely(context, intent, "Utils");
        } else if (loginAction != null && loginAction.equals("cloud.dropbox.login")) {
            intent.setAction("");
            intent.putExtra("auto-login", true);
            RecordingUtils.startActivitySafely(context, intent, "Utils");
        } else if (loginAction != null && loginAction.equals("cloud.gdrive.login")) {
            intent.setAction("cloud.GDRIVE");
            intent.putExtra("auto-login", true);
            RecordingUtils.startActivitySafely(context, intent, "Utils");
        } else if (cloudService != null && cloudService.getType() == 0 && cloudService.isAvailable()) {
            intent.setAction("");
            intent.putExtra("auto-login", true);
            RecordingUtils.startActivitySafely(context, intent, "Utils");
        } else {
            // With the cloud-choice feature off, the fallback always opens the Dropbox screen
            // without auto-login.
            if (Settings2.getInstance().isFeatureEnabled(Settings2.FEATURE_CLOUD_CHOICE)) {
                createChooserDialog(context).show();
            } else {
                intent.setAction("");
                RecordingUtils.startActivitySafely(context, intent, "Utils");

            }
        }
    }
}
