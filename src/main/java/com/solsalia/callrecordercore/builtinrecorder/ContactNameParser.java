package com.solsalia.callrecordercore.builtinrecorder;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * <p>
 * ContactNameParser extracts the phone number component out of the name of the recording file.
 * The part before the last '-' is looked up as a contact's display name, dropping leading words
 * until a contact is found or the rest is a number. For a found contact its first phone number is returned.
 * </p>
 */
public class ContactNameParser extends NumberParser {

    public ContactNameParser(Context context) {
        super(context);
    }

    @Override
    public String parse(String source) {

        // Names without '-' are not this recorder's.
        if (source.lastIndexOf("-") < 0)
            return null;
        StringBuilder contactIdSb = new StringBuilder();
        String number = extractName(source, contactIdSb);

        if (isNumeric(number))
            return number;
        setFlagged(true);
        String contactId = contactIdSb.toString();

        ArrayList<String> numbers = new ArrayList<>();

        // Get the first phone number of this contact
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (phones.moveToNext()) {
            int numberId = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // Kept as stored, so keepDigits below preserves a leading '+'.
            String contactNumber = phones.getString(numberId);
            numbers.add(contactNumber);
        }
        phones.close();

        if (numbers.size() > 0)
            return keepDigits(numbers.get(0));

        return null;
    }

    private String findContactIdByName(String filenameLastField) {
        String contactId = null;
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        // Exact display name match; only the first row's contact id is used.
        final Cursor phones = context.getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.Contacts._ID},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ? ", new String[]{filenameLastField}, null);
        while (phones.moveToNext())
        {
            contactId = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
            break;
        }
        phones.close();
        return contactId;
    }

    private String extractName(String source, StringBuilder contactIdSb) {
        String filenameLastField = null;
        // parse has checked that the name contains '-'.
        String sourceLessTail = source.substring(0, source.lastIndexOf("-"));

        String contactId = null;
        String filter = sourceLessTail;
        // Drops one leading word per pass: "Rec Ann Lee" is tried, then "Ann Lee", then "Lee". The
        // loop ends at a found contact, a numeric rest, or after trying a rest without spaces.
        int firstSpace;
        do {
            contactId = findContactIdByName(filter);
            firstSpace = filter.indexOf(' ');
            // With no space, indexOf gives -1 and the whole string is kept.
            filenameLastField = filter.substring(firstSpace + 1);
            filter = filenameLastField;

            if (contactId != null) {
                contactIdSb.append(contactId);
                break;
            }
            else {
                if (isNumeric(filenameLastField))
                    break;
            }
        } while (firstSpace > 0);
        // Both cases return the rest after the last dropped word. parse uses the contact id only
        // when that rest isn't numeric.
        if (contactId != null)
            return filter;
        return filter;
    }
}
