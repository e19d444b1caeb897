/*
 * Drives `RecordingDetailsActivity` through Robolectric against a real `RecordingDatabase` and a
 * fake contacts provider holding contact 7 for `NUMBER`. Each test opens the screen on a stored
 * recording, clicks rows of its list by their label text, and then checks the database, the
 * started intents, the dialogs or the list rows. `stored()` reopens the database for every read,
 * so it sees what the activity wrote. The main looper is idled after each opening and each click
 * so that posted work finishes before the assertions.
 */
package com.solsalia.callrecordercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solsalia.callrecordercore.builtinrecorder.ContactsTestProvider;
import com.solsalia.callrecordercore.player.SimplePlayerActivity;
import com.with.recordercalling.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingDetailsActivityTest {

    /**
     * Shared by the fake contact and the stored recording, so the screen can match the recording
     * to contact 7.
     */
    private static final String NUMBER = "+15551234";

    private final Context context = RuntimeEnvironment.getApplication();
    private RecordingDatabase database;
    private File file;
    /**
     * Row id of the recording under test. One test replaces it so that `open()` and `stored()` use
     * a different recording.
     */
    private int id;

    @Before
    public void storeRecording() throws IOException {
        // Registers contact 7, whose lookup key appears as "key7" in the contact-card and pick
        // tests.
        ContactsTestProvider.register().add(7, "Alice", NUMBER);
        file = new File(context.getFilesDir(), "call1.m4a");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 bytes, so the details dialog reports the size as 2.0 KB.
            out.write(new byte[2048]);
        }
        database = new RecordingDatabase(context);
        database.openWrite();
        // The duration is stored in a separate update. 65000 ms is the value checked on screen and
        // in the intent extras.
        id = database.insertRecording("Weekly call", file.getAbsolutePath(), NUMBER, 0, "", 0, new Date(1700000000000L), 0, 0);
        database.updateRecordingDuration(id, 65000);
        // Closing here means the activity and `stored()` open their own connections.
        database.close();
    }

    private RecordingDetailsActivity open() {
        return open(RecordingDetailsActivity.createIntent(context, stored()));
    }

    private RecordingDetailsActivity open(Intent intent) {
        // `setup()` runs create, start and resume. The idle then runs anything the activity posted
        // while opening.
        RecordingDetailsActivity activity = Robolectric.buildActivity(RecordingDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each list item is its label string, so rows are located and clicked by text rather than by
     * fixed position.
     */
    private static List<String> rows(RecordingDetailsActivity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            labels.add((String) list.getAdapter().getItem(i));
        return labels;
    }

    private static void click(RecordingDetailsActivity activity, String label) {
        ListView list = activity.findViewById(android.R.id.list);
        // `indexOf` clicks the first row with that label. The failure message lists all rows, so a
        // missing label is easy to diagnose.
        int position = rows(activity).indexOf(label);
        assertTrue(label + " in " + rows(activity), position >= 0);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null once the recording is deleted, which the delete test relies on.
     */
    private Recording stored() {
        database.openRead();
        Recording recording = database.getRecording(id);
        database.close();
        return recording;
    }

    @Test
    public void showsTheStoredRecording() {
        RecordingDetailsActivity activity = open();
        Recording recording = stored();

        assertEquals("Weekly call", activity.getTitle().toString());
        assertEquals(recording.getFormattedTime(activity, true), ((TextView) activity.findViewById(R.id.call_time_txt)).getText().toString());
        assertEquals(RecordingUtils.formatDuration(65000), ((TextView) activity.findViewById(R.id.recording_duration_txt)).getText().toString());
        List<String> rows = rows(activity);
        // `containsAll` checks that these rows are present without fixing their order or excluding
        // others. The call row carries the number, and the autosave row carries the pro-only
        // suffix.
        assertTrue(rows.containsAll(List.of(activity.getString(R.string.save), activity.getString(R.string.rec_detail_edit_comment),
                activity.getString(R.string.delete), activity.getString(R.string.share),
                activity.getString(R.string.rec_detail_call) + " - " + NUMBER, activity.getString(R.string.rec_detail_contact_card),
                activity.getString(R.string.rec_detail_ignore_list),
                activity.getString(R.string.rec_detail_autosave_list) + " (" + activity.getString(R.string.only_in_pro) + ")")));
    }

    @Test
    public void deleteAsksThenRemovesTheRecordingAndItsFile() {
        RecordingDetailsActivity activity = open();
        click(activity, activity.getString(R.string.delete));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.delete_this_recording), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog must delete both the database row and the audio file, then finish
        // the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(stored());
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editCommentStoresSubjectAndComment() {
        RecordingDetailsActivity activity = open();
        click(activity, activity.getString(R.string.rec_detail_edit_comment));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), started.getComponent().getClassName());
        // The comments screen is started by hand from the captured intent, because Robolectric
        // does not launch it.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, started).setup().get();
        ((EditText) comments.findViewById(R.id.editTextCommentSubject)).setText("Offer");
        ((EditText) comments.findViewById(R.id.editTextCommentBody)).setText("Call back Monday");
        comments.findViewById(R.id.btnOK).performClick();

        assertEquals("Offer", stored().getCommentSubject());
        assertEquals("Call back Monday", stored().getCommentBody());
        assertTrue(comments.isFinishing());
    }

    @Test
    public void saveMovesTheRecordingOutOfTheInbox() throws InterruptedException {
        RecordingDetailsActivity activity = open();
        click(activity, activity.getString(R.string.save));

        // The save runs on its own thread and rebuilds the rows on the main looper.
        for (int i = 0; i < 200 && rows(activity).contains(activity.getString(R.string.save)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A status of 1 is what a saved recording has. Once saved, the Save row disappears.
        assertEquals(1, stored().getStatus());
        assertFalse(rows(activity).contains(activity.getString(R.string.save)));
    }

    @Test
    public void ignoreListAsksBeforeAddingAndRemovesWithoutAsking() {
        RecordingDetailsActivity activity = open();
        String ignore = activity.getString(R.string.rec_detail_ignore_list);
        String question = activity.getString(R.string.are_you_sure_dont_record_contact);

        click(activity, ignore);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        // Declining the question must leave the contact off the ignore list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(ignored());

        click(activity, ignore);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ignored());
        // The duration text must survive the rebuild of the rows after the contact is added.
        assertEquals(RecordingUtils.formatDuration(65000), ((TextView) activity.findViewById(R.id.recording_duration_txt)).getText().toString());

        // Clears the recorded dialogs, so a null result below proves that removal opened no
        // dialog.
        ShadowAlertDialog.reset();
        click(activity, activity.getString(R.string.rec_detail_remove_from_ignore_list));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ignored());
        assertTrue(rows(activity).contains(ignore));

        // With a record list (any other mode) adding is done at once, and taking the contact off asks first.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("default_mode", "1").commit();
        activity = open();
        // In this mode the remove label adds contact 7 to the record list at once, with no dialog.
        click(activity, activity.getString(R.string.rec_detail_remove_from_ignore_list));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(listed("contacts_to_record"));
        click(activity, ignore);
        // The ignore row now asks first, and the record list is unchanged until the question is
        // answered.
        assertEquals(question, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(listed("contacts_to_record"));
    }

    private boolean ignored() {
        return listed("contacts_to_ignore");
    }

    private boolean listed(String listKey) {
        database.openRead();
        // Loads the stored contact ids for the given list key. 7L is the contact registered in
        // `storeRecording`.
        boolean listed = AutoSaveContacts.load(context, listKey, database).contains(7L);
        database.close();
        return listed;
    }

    @Test
    public void callOpensTheDialerWithTheNumber() {
        RecordingDetailsActivity activity = open();
        click(activity, activity.getString(R.string.rec_detail_call) + " - " + NUMBER);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        // The dial intent carries the bare stored number as a tel: URI.
        assertEquals("tel:" + NUMBER, started.getData().toString());

        click(activity, activity.getString(R.string.callsHistory));
        assertEquals(CallLog.Calls.CONTENT_URI, shadowOf(activity).getNextStartedActivity().getData());
        click(activity, activity.getString(R.string.rec_detail_contact_card));
        // The contact card opens through the lookup URI built from the contact's key.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "key7"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void addContactCardReloadsTheContactOnReturn() {
        // A fresh registration has no contacts, so the screen offers the add-contact row instead
        // of the contact card.
        ContactsTestProvider contacts = ContactsTestProvider.register();
        RecordingDetailsActivity activity = open();
        click(activity, activity.getString(R.string.rec_detail_add_contact_card));
        ShadowActivity.IntentForResult insert = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
        // Request code 100 is the code under which the activity expects the insert result.
        assertEquals(100, insert.requestCode);

        // The contact must exist before the result arrives, because the result makes the screen
        // look the number up again.
        contacts.add(7, "Alice", NUMBER);
        shadowOf(activity).receiveResult(insert.intent, Activity.RESULT_OK, null);
        assertTrue(rows(activity).contains(activity.getString(R.string.rec_detail_contact_card)));
    }

    @Test
    public void shareSendsTheOriginalFile() {
        // FileProvider keeps the roots of the first test's folders; this test's folders are new.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        RecordingDetailsActivity activity = open();
        click(activity, activity.getString(R.string.share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file goes through the app's FileProvider authority rather than a raw file
        // path.
        assertEquals("com.with.recordercalling.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/call1.m4a"));
    }

    @Test
    public void detailsDialogShowsTimeDurationFormatAndSize() {
        RecordingDetailsActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.recording_details);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's view holds one `TextView` per line, read in order.
        ViewGroup table = (ViewGroup) shadowOf((AlertDialog) dialog).getView();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++)
            lines.add(((TextView) table.getChildAt(i)).getText().toString());
        // Exact order and text: the .m4a file is reported as format "mp4", and its 2048 bytes as
        // 2.0 KB.
        assertEquals(List.of(
                activity.getString(R.string.time) + ": " + stored().getFormattedTime(activity, true),
                activity.getString(R.string.duration) + ": " + RecordingUtils.formatDuration(65000),
                activity.getString(R.string.audio_format) + ": mp4",
                activity.getString(R.string.size) + ": 2.0 KB"), lines);
    }

    @Test
    public void playOpensThePlayersOnceStorageMayBeRead() {
        RecordingDetailsActivity activity = open();
        activity.findViewById(R.id.btnPlay).performClick();
        // Without the audio read permission, the first Play click only requests it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        activity.findViewById(R.id.btnPlay).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimplePlayerActivity.class.getName(), player.getComponent().getClassName());
        // Once permission is granted, the built-in player receives the file path and the 65000 ms
        // duration as extras.
        assertEquals(file.getAbsolutePath(), player.getStringExtra("filepath"));
        assertEquals(65000, player.getIntExtra("duration", 0));

        // Cleared again before the external view, which builds another FileProvider URI.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        activity.findViewById(R.id.playerView).performClick();
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertTrue(external.getData().getPath().endsWith("/call1.m4a"));
    }

    @Test
    public void backReturnsToTheLauncherOnlyWhenAsked() {
        RecordingDetailsActivity plain = open();
        plain.onBackPressed();
        // Without the extra, Back only finishes the screen and starts nothing.
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());

        RecordingDetailsActivity fromMain = open(RecordingDetailsActivity.createIntent(context, stored()).putExtra("back-to-main", true));
        fromMain.onBackPressed();
        // With "back-to-main" set, Back opens the recording list before finishing.
        assertEquals(RecordingListActivity.class.getName(), shadowOf(fromMain).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromMain.isFinishing());
    }

    @Test
    public void countdownClosesTheScreenWhenLeftAfterTenSeconds() {
        ActivityController<RecordingDetailsActivity> controller = Robolectric.buildActivity(RecordingDetailsActivity.class,
                RecordingDetailsActivity.createIntent(context, stored()).putExtra("count_down", true)).setup();
        // A pause and resume before the countdown has run must not close the screen.
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());

        // Passing 11 s goes beyond the ten-second countdown, so the following pause finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        controller.pause();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void syncReloadsTheRecordingAndClosesWhenItIsGone() {
        RecordingDetailsActivity activity = open();
        database.openWrite();
        // The status is changed outside the activity, so only the sync-finished broadcast can make
        // the screen notice.
        database.updateStatus(id, 1);
        database.close();
        Intent finished = new Intent("com.solsalia.broadcast.sync.finished");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(finished);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rows(activity).contains(activity.getString(R.string.save)));

        database.openWrite();
        database.deleteRecording(stored());
        database.close();
        // After the row is deleted, the same broadcast must close the screen instead of refreshing
        // it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(finished);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactRowsStoreThePickedContactOrNone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        database.openWrite();
        // Inserted with 1 instead of `storeRecording`'s 0 as the sixth argument. This recording is
        // the one offering the contact set and remove rows.
        int editable = database.insertRecording("", file.getAbsolutePath(), NUMBER, 0, "", 1, new Date(), 0, 0);
        database.close();
        id = editable;
        RecordingDetailsActivity activity = open();

        click(activity, activity.getString(R.string.rec_detail_remove_contact));
        // Removing the contact clears both the number and the contact key to empty strings, not
        // null.
        assertEquals("", stored().getPhoneNumber());
        assertEquals("", stored().getContactKey());

        click(activity, activity.getString(R.string.rec_detail_set_contact));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked data is a phone URI ending in the number, which the activity resolves to
        // contact 7 and key "key7".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, NUMBER)));
        assertEquals(NUMBER, stored().getPhoneNumber());
        assertEquals("key7", stored().getContactKey());
        assertTrue(rows(activity).contains(activity.getString(R.string.rec_detail_change_contact)));
    }

    @Test
    public void proRowChangesNothingAndSpamListToggles() {
        RecordingDetailsActivity activity = open();
        String autosave = activity.getString(R.string.rec_detail_autosave_list) + " (" + activity.getString(R.string.only_in_pro) + ")";
        click(activity, autosave);
        // The pro-only row shows only a toast, and the autosave list stays empty.
        assertEquals(activity.getString(R.string.only_in_pro), ShadowToast.getTextOfLatestToast());
        database.openRead();
        assertEquals(0, AutoSaveContacts.load(context, "contacts_to_autosave", database).getCount());
        database.close();

        click(activity, activity.getString(R.string.spam_list_add));
        // Each spam click flips the row label between add and remove.
        assertTrue(rows(activity).contains(activity.getString(R.string.spam_list_remove)));
        click(activity, activity.getString(R.string.spam_list_remove));
        assertTrue(rows(activity).contains(activity.getString(R.string.spam_list_add)));
    }
}
