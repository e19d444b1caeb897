/*
 * Cuts the two trailing '_' fields and an exact leading PREFIX off a recorder file name. A numeric
 * remainder is cleaned by keepDigits; anything else goes to a contact lookup with the recording
 * flagged.
 */
package com.solsalia.callrecordercore.builtinrecorder;

import android.content.Context;

/**
 * <p>
 * SamsungNumberParser extracts the phone number component out of the name of the recording file.
 * The recorder names its files "[Call recording ]&lt;name or number&gt;_&lt;yyMMdd&gt;_&lt;HHmmss&gt;.m4a". A number is
 * returned as it is; a name is looked up as a contact's display name and that contact's first number is returned.
 * </p>
 */
public class SamsungNumberParser extends NumberParser {
    private static final String PREFIX = "Call recording ";

    public SamsungNumberParser(Context context) {
        super(context);
    }

    @Override
    public String parse(String source) {
        // For example, "Call recording Ann Lee_190823_143012.m4a" gives "Ann Lee", and
        // "+1 555-0100_190823_143012.m4a" gives "+15550100". A name without the two date fields
        // returns null.
        setFlagged(false);
        int pos = source.lastIndexOf("_");
        if (pos <= 0) return null;
        String name = source.substring(0, pos);
        pos = name.lastIndexOf("_");
        if (pos <= 0) return null;
        // Trace: "Call recording Home_111_222.m4a" becomes "Call recording Home_111", then "Call
        // recording Home", then "Home" once the prefix is cut; that is not numeric and goes to
        // findNumberByName. A name with its own '_' keeps it, because only the last two are cut.
        name = name.substring(0, pos);
        if (name.startsWith(PREFIX)) {
            name = name.substring(PREFIX.length());
        }
        if (isNumeric(name.replace(" ", ""))) {
            String number = keepDigits(name);
            return number.isEmpty() ? null : number;
        }
        // The number comes from the contacts, so the recording is flagged.
        setFlagged(true);
        return findNumberByName(name);
    }
}
