/*
 * Shows every contact that has a phone number as a multiple-choice list, with the ones already in
 * the list named by the "type" extra ticked. Contact ids and names are read into two parallel
 * lists whose positions match the list rows, so one row position indexes both. Loading waits for
 * READ_CONTACTS: it runs at once when the permission is already granted, otherwise after the
 * permission result arrives. A tap passes the row's name and id to
 * AutoSaveContacts.toggleConfirmed, which makes the list change.
 */
package com.solsalia.callrecordercore;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.with.recordercalling.R;

import java.util.ArrayList;

/**
 * Lists the phone's contacts; the ticked ones are kept in the AutoSaveContacts list named by the extra "type"
 * ("contacts_to_record" or "contacts_to_ignore"). Each tap adds or removes that contact at once.
 */
public class ContactActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * The list key from the intent; any value other than "contacts_to_ignore", null included, gets
     * the record-list title.
     */
    private String type;
    private RecordingDatabase database;
    private ListView listView;
    /**
     * Filled only by loadContacts, in display-name order, and empty until the permission is
     * granted.
     */
    private final ArrayList<Long> contactIds = new ArrayList<>();
    private final ArrayList<String> contactNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RecordingUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        type = getIntent().getStringExtra("type");
        setTitle("contacts_to_ignore".equals(type) ? R.string.contacts_to_ignore_title : R.string.contacts_to_record_title);
        database = new RecordingDatabase(this);
        listView = findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            // Uses request code 1; the result is handled in onRequestPermissionsResult, which does
            // not check that code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request gives an empty or not-granted result, so the list simply
        // stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    /**
     * The contacts with a phone number, by name; those on the list are ticked.
     */
    private void loadContacts() {
        Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1", null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // query may return null; then the adapter gets an empty list and nothing is ticked.
        if (contacts != null) {
            while (contacts.moveToNext()) {
                contactIds.add(contacts.getLong(0));
                contactNames.add(contacts.getString(1));
            }
            contacts.close();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, contactNames));
        // Ticks are set after the adapter is attached, because setItemChecked works on the row
        // positions of the current adapter.
        AutoSaveContacts list = AutoSaveContacts.load(this, type, database);
        for (int i = 0; i < contactIds.size(); i++) {
            listView.setItemChecked(i, list.contains(contactIds.get(i)));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AutoSaveContacts.toggleConfirmed(this, database, type, contactNames.get(position), contactIds.get(position));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
