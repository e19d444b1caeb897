/*
 * Robolectric tests that open the settings screens from MainPreferencesActivity. open builds the
 * activity and clicks a preference on the root screen. It then returns whatever fragment now fills
 * preferences_container, cast to the type the caller assigns. click and answer each idle the main
 * looper after their click, so fragment transactions, dialogs and posted work are complete before
 * a test checks preferences, stored values or started activities. setUp clears the BuiltInRecorder
 * singleton, so a recorder kept by one test is not reused by the next.
 */
package com.solsalia.callrecordercore.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.widget.ListView;
import android.widget.SeekBar;

import com.solsalia.callrecordercore.ContactActivity;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.builtinrecorder.BuiltInRecorder;
import com.solsalia.callrecordercore.builtinrecorder.ContactsTestProvider;
import com.with.recordercalling.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screens and their dialogs, opened from MainPreferencesActivity as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class MainPreferencesActivityTest {
    private Context context;
    private ActivityController<MainPreferencesActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // instance is a static field, so without this a recorder kept by an earlier test would be
        // reused.
        ReflectionHelpers.setStaticField(BuiltInRecorder.class, "instance", null);
    }

    private Fragment shown(MainPreferencesActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.preferences_container);
    }

    @SuppressWarnings("unchecked")
    private <T extends PreferenceFragmentCompat> T open(String key) {
        controller = Robolectric.buildActivity(MainPreferencesActivity.class).setup();
        click((PreferenceFragmentCompat) shown(controller.get()), key);
        return (T) shown(controller.get());
    }

    private void click(PreferenceFragmentCompat screen, String key) {
        screen.findPreference(key).performClick();
        // The fragment replacement or dialog that a click causes runs only when the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog answer(int button) {
        // The button is pressed on the most recent dialog only, and that dialog is returned so its
        // message and buttons can be checked afterwards.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private boolean checked(PreferenceFragmentCompat screen, String key) {
        return ((TwoStatePreference) screen.findPreference(key)).isChecked();
    }

    @Test
    public void opensEachSettingsScreen() {
        assertTrue(open("recording_settings") instanceof RecordingSettingsFragment);
        assertEquals(context.getString(R.string.recording_settings), controller.get().getTitle().toString());
        assertTrue(open("automatic_recording") instanceof AutomaticRecordingPreferenceFragment);
        assertTrue(open("player_settings") instanceof PlayerPreferenceFragment);

        // With the "player_prefs" action extra, the activity opens straight on the player settings
        // screen rather than the root screen.
        Intent playerPrefs = new Intent(context, MainPreferencesActivity.class).putExtra("action", "player_prefs");
        MainPreferencesActivity player = Robolectric.buildActivity(MainPreferencesActivity.class, playerPrefs).setup().get();
        assertTrue(shown(player) instanceof PlayerPreferenceFragment);
        assertEquals(context.getString(R.string.player_settings), player.getTitle().toString());

        // The app theme: light by default; the dark one restarts the app, and screens opened then take it.
        assertEquals(R.style.Theme_CallRecorder_Light, (int) shadowOf(player).callGetThemeResId());
        MainPreferencesActivity main = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
        ((PreferenceFragmentCompat) shown(main)).findPreference("app-theme").callChangeListener("1");
        assertTrue(main.isFinishing());
        player = Robolectric.buildActivity(MainPreferencesActivity.class, playerPrefs).setup().get();
        assertEquals(R.style.Theme_CallRecorder, (int) shadowOf(player).callGetThemeResId());
    }

    @Test
    public void recordContactsOnAtOnceAndOffOnlyAfterConfirming() {
        AutomaticRecordingPreferenceFragment screen = open("automatic_recording");
        // Turning the switch on stores default_mode "0" at once, with no dialog.
        click(screen, "record_contacts_switch");
        assertEquals("0", RecordingUtils.getString2(context, "default_mode", ""));

        click(screen, "record_contacts_switch");
        // Turning it off leaves the switch checked until the confirmation dialog's positive button
        // is pressed.
        assertTrue(checked(screen, "record_contacts_switch"));
        assertEquals(context.getString(R.string.are_you_sure_dont_record_contacts),
                shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
        assertFalse(checked(screen, "record_contacts_switch"));
        // Once confirmed, default_mode becomes "1", contacts_to_record is enabled and
        // contacts_to_ignore is disabled.
        assertEquals("1", RecordingUtils.getString2(context, "default_mode", ""));
        assertTrue(screen.findPreference("contacts_to_record").isEnabled());
        assertFalse(screen.findPreference("contacts_to_ignore").isEnabled());
    }

    @Test
    public void contactListSummaryCountsTheContactsChosen() {
        // Three contacts are registered with the test provider, and READ_CONTACTS is granted so
        // the chooser can list them.
        ContactsTestProvider.register().add(1, "Ann Lee", "+15550100").add(2, "Bob Ray", "5550199").add(3, "Cy Dunn", "5550123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AutomaticRecordingPreferenceFragment screen = open("automatic_recording");
        click(screen, "contacts_to_record");

        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, chooser).setup().get();
        ListView list = contacts.findViewById(R.id.list_view);
        // The clicks at positions 0 and 2 choose two of the three contacts, the count the summary
        // must show.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 0);
        // Pausing and resuming the settings activity makes the screen read the stored choice again
        // and rebuild the summary.
        controller.pause().resume();

        assertEquals(String.format(context.getString(R.string.contacts_will_be_recorded), 2),
                screen.findPreference("contacts_to_record").getSummary().toString());
    }

    @Test
    public void builtInRecorderOffOffersTheDeviceSettingsAndSetsModeOne() {
        // MANUFACTURER is a static final field of Build, so it is overwritten through reflection
        // with the value RecordingUtils.rot13Prefix returns for this string.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", RecordingUtils.rot13Prefix("FNZFHATN_ONTO_DEVICE_LAUNCH", 7));
        RecordingUtils.setBoolean(context, "built_in_recorder", true);
        AutomaticRecordingPreferenceFragment screen = open("automatic_recording");
        click(screen, "built_in_recorder");

        // The switch starts on, because built_in_recorder was stored as true, so one click turns
        // it off and disables the managed option.
        assertFalse(checked(screen, "built_in_recorder"));
        assertFalse(screen.findPreference("managed_built_in_recorder").isEnabled());
        // Turning it off stores recording_mode 1 and starts RecordingModePreferenceActivity with
        // mode 1.
        assertEquals(1, RecordingUtils.getInt2(context, "recording_mode", -1));
        Intent mode = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RecordingModePreferenceActivity.class.getName(), mode.getComponent().getClassName());
        assertEquals(1, mode.getIntExtra("mode", -1));

        // Pressing the positive button of the latest dialog, the device-settings prompt, opens an
        // activity in the com.android.phone package.
        AlertDialog prompt = answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.ask_to_open_call_recording_option_in_device_settings_3) + "\n",
                shadowOf(prompt).getMessage().toString());
        assertEquals(context.getString(R.string.call_settings), prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("com.android.phone", shadowOf(controller.get()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void shortDelayIsAskedAndAppliedAndDefaultsRestoresBoth() {
        // Index 1 is given 3000 ms, so restoring the defaults must visibly change it to 1000.
        RecordingUtils.setDelayCall(context, 1, 3000);
        RecordingSettingsFragment screen = open("recording_settings");
        click(screen, "delay_call");
        AlertDialog delays = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar in = delays.findViewById(R.id.seekBarDelayIn);
        in.setProgress(0);
        shadowOf(in).getOnSeekBarChangeListener().onStopTrackingTouch(in);
        // Progress 0 stores 500 ms until the short-delay warning is confirmed.
        assertEquals(500, RecordingUtils.getDelayCall(context, 0));

        assertEquals(context.getString(R.string.short_delay_warning),
                shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
        // Confirming the warning stores 0 for index 0.
        assertEquals(0, RecordingUtils.getDelayCall(context, 0));

        // The negative button restores the defaults, 500 and 1000 ms, and the dialog stays open;
        // the out bar's progress 2 shows 1000.
        delays.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(delays.isShowing());
        assertEquals(500, RecordingUtils.getDelayCall(context, 0));
        assertEquals(1000, RecordingUtils.getDelayCall(context, 1));
        assertEquals(2, ((SeekBar) delays.findViewById(R.id.seekBarDelayOut)).getProgress());
    }

    @Test
    public void loudnessLevelIsStoredAndSummarised() {
        RecordingSettingsFragment screen = open("recording_settings");
        click(screen, "loudness_level");
        SeekBar level = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBarLevel);
        level.setProgress(5);
        // The value is stored only when tracking stops, so the listener is called by hand after
        // setting the bar.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);

        assertEquals(5, RecordingUtils.getInt2(context, "loudness_level", -1));
        assertEquals("5", screen.findPreference("loudness_level").getSummary().toString());
    }

    @Test
    public void automaticConfigurationOffAsksAndRestoresTheManualValues() {
        RecordingUtils.setBoolean(context, "automatic_configuration_switch", true);
        RecordingUtils.setInt(context, "loudness_level", 3);
        // With automatic configuration on, the summary shows loudness_level_presets (7) instead of
        // the manual loudness_level (3), and the audio source cannot be edited.
        RecordingUtils.setInt(context, "loudness_level_presets", 7);
        RecordingSettingsFragment screen = open("recording_settings");
        assertEquals("7", screen.findPreference("loudness_level").getSummary().toString());
        assertFalse(screen.findPreference("audio_source").isEnabled());

        click(screen, "automatic_configuration_switch");
        // Turning it off asks first, and the switch stays checked until the positive button is
        // pressed.
        assertTrue(checked(screen, "automatic_configuration_switch"));
        answer(DialogInterface.BUTTON_POSITIVE);

        assertFalse(checked(screen, "automatic_configuration_switch"));
        assertFalse(RecordingUtils.getBoolean2(context, "automatic_configuration_switch", true));
        assertTrue(screen.findPreference("audio_source").isEnabled());
        // Once it is off, the summary falls back to the manual value 3.
        assertEquals("3", screen.findPreference("loudness_level").getSummary().toString());
    }
}
