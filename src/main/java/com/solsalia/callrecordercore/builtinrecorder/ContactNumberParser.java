package com.solsalia.callrecordercore.builtinrecorder;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * <p>
 * ContactNumberParser extracts the phone number component out of the name of the recording file.
 * The part before the last '-' is returned if it's a number; otherwise it is matched against the
 * letters and digits of the contacts' display names and the first phone number of the found contact is returned.
 * </p>
 */
public class ContactNumberParser extends NumberParser {
    public ContactNumberParser(Context context) {
        super(context);
    }

    @Override
    public String parse(String source) {
        // Names without '-' are not this recorder's.
        if (source.lastIndexOf("-") < 0)
            return null;
        StringBuilder contactIdSb = new StringBuilder();
        String number = extractContactId(source, contactIdSb);

        // A numeric part before the last '-' is returned as it is, including any '-'.
        if (isNumeric(number))
            return number;
        // Any non-numeric name flags the recording, whether or not a contact is found.
        setFlagged(true);
        String contactId = contactIdSb.toString();

        ArrayList<String> numbers = new ArrayList<>();

        // Get the first phone number of this contact
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        // Only the first phone row of the contact is used.
        if (phones.moveToNext()) {
            int numberId = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String contactNumber = phones.getString(numberId);
            // All non-digits, '+' included, are removed, so the result has no '+'.
            contactNumber = contactNumber.replaceAll("[^0-9]+", "");
            numbers.add(contactNumber);
        }
        phones.close();

        if (numbers.size() > 0)
            return keepDigits(numbers.get(0));

        return null;
    }

    private String keepPhoneChars(String source) {
        String result = "";
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char c = source.charAt(i);
            if (isPhoneChar(c)) result = String.format("%s%c", result, c);
        }
        return result;
    }

    private String findContactId(String filenameLastField) {
        String contactId = null;
        // LIKE only narrows the candidates; the exact comparison below decides.
        String filterCapitals = toLikePattern(filenameLastField);
        final Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? ", new String[]{filterCapitals}, null);
        while (phones.moveToNext())
        {
            String display = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String stripped = keepPhoneChars(display);
            // The display name reduced to letters and digits must equal the file field exactly, so
            // "Ann O'Lee" matches "AnnOLee".
            if (filenameLastField.equals(stripped)){
                contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                break;
            }
        }
        phones.close();
        return contactId;
    }

    /**
     * ASCII digits and letters, and any character above ASCII.
     */
    private boolean isPhoneChar(char c) {
        // Rejects ASCII space, punctuation and control characters. Keeps 0-9, A-Z, a-z and
        // anything above DEL.
        if (c <= '/') return false;
        if (c >= ':' && c <= '@') return false;
        if (c >= '[' && c <= '`') return false;
        return c < '{' || c > '\u007f';
    }

    private String extractContactId(String recordingName, StringBuilder contactIdSb) {
        String filenameLastField = null;
        // parse has checked that the name contains '-'.
        String sourceLessTail = recordingName.substring(0, recordingName.lastIndexOf("-"));
        filenameLastField = sourceLessTail;
        String contactId = findContactId(filenameLastField);

        if (contactId != null) {
            contactIdSb.append(contactId);
        } else {
            if (isNumeric(filenameLastField))
                return filenameLastField;
        }
        return filenameLastField;
    }

    private String toLikePattern(String filenameLastField) {
        String result = "";
        int len = filenameLastField.length();
        for (int i = 0; i < len; i++) {
            char c = filenameLastField.charAt(i);
            // Puts a '%' before each character, so "AnnLee" gives "%A%n%n%L%e%e%", which matches
            // names containing those characters in that order.
            result = String.format("%s%%%c", result, c);

        }
        result = String.format("%s%%", result);
        return result;
    }
}
