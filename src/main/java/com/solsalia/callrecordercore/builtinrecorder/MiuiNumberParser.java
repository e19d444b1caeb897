/*
 * Pulls the number out of a recorder file name. The text before the last '_' is cut to what sits
 * inside its last parentheses, or else to what follows its last '@', and is accepted only when it
 * is numeric once spaces are removed.
 */
package com.solsalia.callrecordercore.builtinrecorder;

import android.content.Context;

/**
 * <p>
 * MiuiNumberParser extracts the phone number component out of the name of the recording file.
 * The recorder names its files "[Call@]&lt;name&gt;(&lt;number&gt;)_&lt;yyyyMMddHHmmss&gt;.mp3", or
 * "[Call@]&lt;number&gt;_&lt;yyyyMMddHHmmss&gt;.mp3" for a caller who is not a contact. The number is always in the
 * name, so no contact is looked up.
 * </p>
 */
public class MiuiNumberParser extends NumberParser {
    public MiuiNumberParser(Context context) {
        super(context);
    }

    @Override
    public String parse(String source) {
        // For example, "Call@Ann Lee(+1 555-0100)_20190823143012.mp3" and
        // "Call@+15550100_20190823143012.mp3" both give "+15550100". A name without a number
        // returns null.
        int pos = source.lastIndexOf("_");
        // No '_' at all, or a single one at position 0, leaves no name part, so null.
        if (pos <= 0) return null;
        String number = source.substring(0, pos);
        int open = number.lastIndexOf("(");
        int close = number.lastIndexOf(")");
        // A ')' before the last '(' is no pair, and the '@' rule is used instead.
        if (open >= 0 && close > open) {
            number = number.substring(open + 1, close);
        } else {
            number = number.substring(number.lastIndexOf("@") + 1);
        }
        if (!isNumeric(number.replace(" ", ""))) return null;
        number = keepDigits(number);
        return number.isEmpty() ? null : number;
    }
}
