/*
 * Turns a recorder file name into a phone number. It peels off the extension, the trailing date
 * token and everything up to the last '@'. The remainder is then either cleaned as a number or
 * looked up as a contact name.
 */
package com.solsalia.callrecordercore.builtinrecorder;

import android.content.Context;

/**
 * <p>
 * InCallUiNumberParser extracts the phone number component out of the name of the recording file.
 * The recorder names its files "&lt;name or number&gt;_&lt;yyyyMMddHHmmss&gt;.amr" (or .m4a), some versions
 * "&lt;name&gt;@&lt;number&gt;_...". A number is returned as it is; a name is looked up as a contact's display name and
 * that contact's first number is returned.
 * </p>
 */
public class InCallUiNumberParser extends NumberParser {
    public InCallUiNumberParser(Context context) {
        super(context);
    }

    @Override
    public String parse(String source) {
        // For example, "Ann Lee@+1 555-0100_20190823143012.amr" gives "+15550100", and
        // "Ann Lee_20190823143012.amr" gives Ann Lee's first number.
        setFlagged(false);
        String name = source;
        int pos = name.lastIndexOf(".");
        // pos > 0 keeps a name that starts with '.' whole instead of emptying it.
        if (pos > 0) {
            name = name.substring(0, pos);
        }
        // The date and time token follows the last '_', or the last space when there is no '_'.
        pos = name.lastIndexOf("_");
        if (pos < 0) {
            pos = name.lastIndexOf(" ");
        }
        // Trace: "Home_123456" splits at the '_', and the token is dropped only when isNumeric
        // accepts it, leaving "Home", which is not numeric and goes to findNumberByName.
        if (pos > 0 && isNumeric(name.substring(pos + 1))) {
            name = name.substring(0, pos);
        }
        // With no '@', lastIndexOf gives -1 and the +1 keeps the whole string.
        name = name.substring(name.lastIndexOf("@") + 1);
        if (isNumeric(name.replace(" ", ""))) {
            String number = keepDigits(name);
            return number.isEmpty() ? null : number;
        }
        // The number comes from the contacts, so the recording is flagged.
        setFlagged(true);
        return findNumberByName(name);
    }
}
