package com.solsalia.callrecordercore.builtinrecorder;

import android.content.Context;

/**
 * <p>
 * UnderscoreNumberParser extracts the phone number component out of the name of the recording file.
 * The number is taken from the part before the last underscore, after the last '@' if there is one.
 * </p>
 */
public class UnderscoreNumberParser extends NumberParser {
    public UnderscoreNumberParser(Context context) {
        super(context);
    }

    @Override
    public String parse(String source) {
        // For example, "Home@+1 555-0100_7.amr" gives "Home@+1 555-0100", then "+1 555-0100", then
        // "+15550100".
        int pos = source.lastIndexOf("_");
        // No underscore, or one only at the start, returns null.
        if (pos <= 0) return null;
        String number = source.substring(0, pos);
        pos = number.lastIndexOf("@");
        if (pos > 0) {
            number = number.substring(pos + 1);
        }
        number = keepDigits(number);
        return number;
    }
}
