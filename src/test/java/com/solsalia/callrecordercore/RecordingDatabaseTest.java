package com.solsalia.callrecordercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecordingDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsWhatIsInsertedAndUpdatedAndForgetsWhatIsDeleted() {
        RecordingDatabase db = new RecordingDatabase(context);
        db.openWrite();
        int id = db.insertRecording("", "/x/a.amr", "5550100", 1, "", 0, new Date(1234000L), -1, 1);
        db.updatePath("/x/a.amr", "/y/a.amr");
        db.updateRecordingDuration(id, 61500);
        db.updateStatus(id, 1);
        db.updateComment(id, "Subject", "Comment");
        db.close();

        db.openRead();
        Recording rec = db.getRecording(id);
        assertEquals("/y/a.amr", rec.getFilePath());
        assertEquals("5550100", rec.getPhoneNumber());
        assertEquals(61500, rec.getRecordingDuration());
        assertEquals(1, rec.getStatus());
        assertEquals(1234000L, rec.getDate().getTime());
        assertEquals("Subject", db.getSubject(id));
        assertEquals("Comment", db.getComment(id));
        assertEquals(id, db.getLatestRecording().getId());

        db.deleteRecording(rec);
        assertNull(db.getRecording(id));
        assertNull(db.getLatestRecording());
        assertEquals("", db.getSubject(id));
        db.close();
    }

    @Test
    public void toggleAsksBeforeItStopsRecordingAContact() {
        RecordingDatabase db = new RecordingDatabase(context);
        // Adding to the ignore list would stop recording: asked, nothing changed.
        assertEquals(AutoSaveContacts.ToggleResult.SHOULD_ASK_ADD,
                AutoSaveContacts.toggle(context, db, "contacts_to_ignore", "Ann", 7L));
        assertFalse(AutoSaveContacts.load(context, "contacts_to_ignore", db).contains(7L));
        // Adding to the record list lets the contact be recorded: done.
        assertEquals(AutoSaveContacts.ToggleResult.DONE,
                AutoSaveContacts.toggle(context, db, "contacts_to_record", "Ann", 7L));
        assertTrue(AutoSaveContacts.load(context, "contacts_to_record", db).contains(7L));
        // Removing from the record list would stop recording: asked, still listed.
        assertEquals(AutoSaveContacts.ToggleResult.SHOULD_ASK_REMOVE,
                AutoSaveContacts.toggle(context, db, "contacts_to_record", "Ann", 7L));
        assertTrue(AutoSaveContacts.load(context, "contacts_to_record", db).contains(7L));
        // The confirmed change is made; removing from the ignore list is done at once.
        AutoSaveContacts.toggleConfirmed(context, db, "contacts_to_ignore", "Ann", 7L);
        assertEquals(AutoSaveContacts.ToggleResult.DONE,
                AutoSaveContacts.toggle(context, db, "contacts_to_ignore", "Ann", 7L));
        assertFalse(AutoSaveContacts.load(context, "contacts_to_ignore", db).contains(7L));
        db.close();
    }
}
