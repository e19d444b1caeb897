/*
 * Checks each recorder's file-name parser against names in that recorder's format, with two
 * contacts registered so that names can resolve to numbers. A parse returns the number found in
 * the name with spaces and dashes removed, or the number of a contact whose name appears, or null
 * when neither is found.
 */
package com.solsalia.callrecordercore.builtinrecorder;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each recorder's parser on its recorder's file names, a name found through the contacts, and names it cannot parse. */
@RunWith(RobolectricTestRunner.class)
public class NumberParserTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The first contact has a plus-prefixed number and the second a bare seven-digit one; both
        // can be reached by name.
        ContactsTestProvider.register().add(1, "Ann Lee", "+15550100").add(2, "Cleo", "5550142");
    }

    @Test
    public void samsungNamesNumbersAndContacts() {
        SamsungNumberParser parser = new SamsungNumberParser(context);
        // Spaces and dashes are dropped, so "+1 555-0100" becomes "+15550100".
        assertEquals("+15550100", parser.parse("Call recording +1 555-0100_190823_143012.m4a"));
        assertEquals("+15550100", parser.parse("Ann Lee_190823_143012.m4a"));
        // isFlagged is checked right after a name has been resolved through the contacts.
        assertTrue(parser.isFlagged());
        assertNull(parser.parse("Bob Stranger_190823_143012.m4a"));
    }

    @Test
    public void miuiTakesTheNumberInParenthesesOrAfterTheAt() {
        MiuiNumberParser parser = new MiuiNumberParser(context);
        // The number in parentheses wins over the name after the at sign; a bare name without a
        // number gives null even though that name is a contact.
        assertEquals("+15550100", parser.parse("Call@Ann Lee(+1 555-0100)_20190823143012.mp3"));
        assertEquals("5550199", parser.parse("Call@5550199_20190823143012.mp3"));
        assertNull(parser.parse("Call@Ann Lee_20190823143012.mp3"));
        assertNull(parser.parse("memo.mp3"));
    }

    @Test
    public void inCallUiNamesNumbersAndContacts() {
        InCallUiNumberParser parser = new InCallUiNumberParser(context);
        assertEquals("+15550100", parser.parse("Ann Lee@+1 555-0100_20190823143012.amr"));
        assertEquals("+15550100", parser.parse("Ann Lee_20190823143012.amr"));
        assertTrue(parser.isFlagged());
        assertNull(parser.parse("Bob Stranger_20190823143012.amr"));
    }

    @Test
    public void underscoreTakesThePartBeforeTheLastUnderscore() {
        UnderscoreNumberParser parser = new UnderscoreNumberParser(context);
        // The text before the last underscore is taken, then the part after the at sign, and the
        // result is normalised like the other numbers.
        assertEquals("+15550100", parser.parse("Home@+1 555-0100_7.amr"));
    }

    @Test
    public void contactNumberMatchesTheLettersOfAContactName() {
        ContactNumberParser parser = new ContactNumberParser(context);
        assertEquals("5550199", parser.parse("5550199-1566571812.amr"));
        // The letters before the dash match the first contact's name with its space removed, and
        // its number comes back without the plus.
        assertEquals("15550100", parser.parse("AnnLee-1566571812.amr"));
        assertTrue(parser.isFlagged());
        assertNull(parser.parse("BobStranger-1566571812.amr"));
        assertNull(parser.parse("memo.amr"));
    }

    @Test
    public void contactNameDropsLeadingWordsUntilAContactMatches() {
        ContactNameParser parser = new ContactNameParser(context);
        // Leading words are dropped one at a time until the rest is a number or a contact's name:
        // "Call" goes, and the remaining words match the first contact.
        assertEquals("5550199", parser.parse("Call 5550199-20190823.m4a"));
        assertEquals("+15550100", parser.parse("Call Ann Lee-20190823.m4a"));
        assertEquals("5550142", parser.parse("Call Cleo-20190823.m4a"));
        assertTrue(parser.isFlagged());
        assertNull(parser.parse("Call Bob Stranger-20190823.m4a"));
        assertNull(parser.parse("memo.m4a"));
    }
}
