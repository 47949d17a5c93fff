/*
 * Drives the rate-app prompt through organiser changes to the sample event in Firebase.
 * organiserSets writes willRateEESY and a new lastupdate stamp, then waits for the app to react.
 * ratePrompts counts the dialogs shown so far whose view tree, searched by shows, holds the prompt
 * title. The test expects one prompt at home, none added while the flag stays true, MainApp's
 * shown flag cleared when it turns false, and a second prompt when it turns true again.
 */
package com.mellavo.acb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.MainApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rate-app prompt: once while the event asks for it (willRateEESY), again after the event stopped asking. */
public class RateAppTest extends AppTestSupport {

    /**
     * Pre-incremented on each write, so every call stores a stamp different from the one before
     * it.
     */
    private static int stamp = 1796112000;

    /** The organiser changes the event's willRateEESY and stamps the change in lastupdate. */
    private static void organiserSets(boolean willRate) {
        DatabaseReference event = FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27");
        event.child("properties/willRateEESY").setValue(willRate);
        event.child("lastupdate/properties/updateTimestamp").setValue(++stamp);
        // Lets the database callbacks and the main looper run, so the app has reacted before the
        // caller counts prompts.
        idle();
    }

    /** How many times the prompt has been shown. */
    private static int ratePrompts() {
        int count = 0;
        // Robolectric keeps every dialog shown during the test, dismissed ones included, so the
        // count is cumulative.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (shows(dialog.getWindow().getDecorView(), "Rate EESY App")) count++;
        }
        return count;
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares against any CharSequence, including styled text, which
        // String.equals would reject. The search is depth-first and stops at the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void promptShownOnceWhileTheEventAsksAndAgainAfterAReset() throws Exception {
        Activity main = startAtHome();
        MainApp app = (MainApp) main.getApplication();
        // The sample event asks for a rating, so opening home shows the prompt once.
        assertEquals(1, ratePrompts());
        assertTrue(app.rateAppShown());

        organiserSets(true); // still asking: not again
        assertEquals(1, ratePrompts());

        organiserSets(false); // not asking: reset
        // Turning the flag off resets the shown state without showing anything.
        assertFalse(app.rateAppShown());
        assertEquals(1, ratePrompts());

        organiserSets(true);
        assertEquals(2, ratePrompts());
    }
}
