/*
 * Starts the launcher activity as the app would, prints its title and every visible non-empty text
 * to standard output, and checks that the title is the app's name.
 */
package com.solsalia.callrecordercore;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: opens the launcher in its host and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startsTheLauncher() {
        RecordingListActivity activity = Robolectric.buildActivity(RecordingListActivity.class).setup().get();
        System.out.println("Title: " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
        assertEquals(activity.getString(com.with.recordercalling.R.string.app_name), activity.getTitle().toString());
    }

    /**
     * Walks the view tree depth first, in child order. An invisible or gone view ends the walk for
     * its whole subtree, and any TextView subclass, buttons included, is printed with its simple
     * class name and text.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
