package com.solsalia.callrecordercore.builtinrecorder;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.solsalia.callrecordercore.DeviceUtils;

/**
 * NumberParser parses the phone number from recording file names produced
 * by built-in recorders. Subclasses implement the phone-number lookup
 * strategy that matches the specific file-naming convention.
 */
public abstract class NumberParser {
    private boolean enabled;
    private boolean flagged;
    protected Context context;
    /**
     * C'tor initializes the parser disabled and not flagged.
     * @param context application context
     */
    protected NumberParser(Context context) {
        enabled = false; // don't even attempt to parse unless explicitly enabled
        flagged = false;
        this.context = context;
    }

    /**
     * Returns the flag set by the parser.
     *
     * @return true if the file name should be flagged.
     */
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Set the enabled state for this parser.
      */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * On legacy devices the parser is only used outside the call window, otherwise whenever it's enabled.
     */
    public boolean isParserActive(boolean isInCallWindow) {
        // On legacy devices this is true only outside the call window and when enabled. Otherwise
        // it is just the enabled state.
        return DeviceUtils.isLegacyDevice() && !isInCallWindow && enabled ? true : (DeviceUtils.isLegacyDevice() ? false : enabled);
    }

    /**
     * Sets the flag
     *
     * @param state true to flag, false to unflag.
     */
    protected void setFlagged(boolean state) {
        flagged = state;
    }

    /**
     * Tests if a number character contains digits or symbols that are allows as part of a number/
     *
     * @param c input character
     * @return true if part a number. false otherwise.
     */
    private boolean isDialDigit(char c) {
        // Character.isDigit also accepts non-ASCII digits.
        return Character.isDigit(c) || c == '+';
    }

    /**
     * Derived classes implement this method to parse the number from the recording name.
     *
     * @param fileName the recording name
     * @return a string containing just the number
     */
    abstract public String parse(String fileName);

    /**
     * Extracts only the digits from an input string
     *
     * @param source     input string
     * @return a string containing just the digits.
     */
    protected String keepDigits(String source)
    {
        // Keeps digits and '+', so "+1 (555) 0100" gives "+15550100".
        String result = "";
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char c = source.charAt(i);
            if (isDialDigit(c)) result = String.format("%s%c", result, c);
        }
        return result;
    }

    /**
     * Looks the name up as an exact contact display name.
     *
     * @param name contact display name
     * @return the first number of that contact through keepDigits, or null when no contact matches.
     */
    protected String findNumberByName(String name) {
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?", new String[]{name}, null);
        if (phones == null)
            return null;
        String number = phones.moveToNext() ? phones.getString(0) : null;
        phones.close();
        return number == null ? null : keepDigits(number);
    }

    /**
     * Tests if a string contains a number of some sort that's digit can be dialed.
     *
     * @param source     input string
     * @return true. if input is an number. false otherwise.
     */
    protected Boolean isNumeric(String source){
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char c = source.charAt(i);
            // Also accepts '-', and an empty string counts as numeric.
            if (!isDialDigit(c)  && c !='+' && c !='-') return false;
        }
        return true;
    }
}
