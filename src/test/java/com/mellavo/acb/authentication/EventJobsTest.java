/*
 * Exercises joining an event by code, the contact-details step and the settings screen, driving
 * real activities under Robolectric with helpers inherited from AppTestSupport. Each join test
 * registers a fresh account from the launcher, types a code into the returned screen, and then
 * checks the stored event code, the signed-in user's database node, the local content store and
 * which activity was started next. The settings tests begin at home, open settings through the
 * profile tab's menu, and click preferences through the settings fragment's list. Confirmation
 * dialogs must be accepted with confirmDialog before the follow-up activity is started.
 */
package com.mellavo.acb.authentication;

import android.app.Activity;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.info.SettingsActivity;
import com.mellavo.acb.util.PreferencesWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Join an event by its code, the contact-details step, and the settings screen (push toggle, exit
 * event, switching back to a past event), from the launcher.
 */
public class EventJobsTest extends AppTestSupport {

    @Test
    public void sampleCodeJoinsEventAndOpensContactStepWhoseSkipGoesHomeAfterConfirming() throws Exception {
        Activity codeScreen = registerFromLauncher(freshEmail(), "secret123");
        typeEventCode(codeScreen, "DEMO27");

        // A valid code is stored as the current event code right away, before the contact step is
        // finished or skipped.
        assertEquals("DEMO27", PreferencesWrapper.getEventCode(codeScreen));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The join is recorded under the signed-in user's attendee node, keyed by the code, and
        // carries the event's display name.
        assertEquals("Sample Tech Summit 2027", ((Map<?, ?>) readValue("users/attendee/" + uid + "/events/DEMO27")).get("eventName"));
        // The local content store must hold exactly one user-event row, so joining does not write
        // a duplicate row.
        Cursor rows = ((MainApp) codeScreen.getApplication()).openContentManager().selectAllUserEvents();
        assertEquals(1, rows.getCount());
        // A fresh cursor sits before its first row, so it must be moved before any column is read.
        rows.moveToFirst();
        assertEquals("DEMO27", rows.getString(rows.getColumnIndex("user_event_code")));
        // After the join, the content reference is re-pointed under GANAPP at the joined code.
        assertEquals("/GANAPP/DEMO27", MainApp.getContentDatabaseReference().getPath());

        click(codeScreen, R.id.btn_skip);
        // Skipping only raises a confirmation, so no activity may be started yet.
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
        confirmDialog();
        assertEquals(MainActivity.class, followStarted(codeScreen).getClass());
    }

    @Test
    public void unknownCodeShowsErrorAndClearsTheBoxes() throws Exception {
        Activity codeScreen = registerFromLauncher(freshEmail(), "secret123");
        // ZZZZ99 is not a known code, so the join must fail.
        typeEventCode(codeScreen, "ZZZZ99");

        assertEquals(codeScreen.getString(R.string.error_invalid_code), ShadowToast.getTextOfLatestToast());
        // The first and last of the six code boxes are checked, to show that every box was
        // emptied.
        assertEquals("", ((EditText) codeScreen.findViewById(R.id.codeInputChar1)).getText().toString());
        assertEquals("", ((EditText) codeScreen.findViewById(R.id.codeInputChar6)).getText().toString());
        // A rejected code leaves no event code behind.
        assertEquals("", PreferencesWrapper.getEventCode(codeScreen));
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
    }

    @Test
    public void contactDetailsAreSavedToUserRowAndNodeWithEventsWrittenBack() throws Exception {
        Activity codeScreen = registerFromLauncher(freshEmail(), "secret123");
        typeEventCode(codeScreen, "DEMO27");
        // "12-34" is not accepted as a phone number, so submit stays disabled and the layout shows
        // the phone error.
        type(codeScreen, R.id.input_contact_number, "12-34");
        idleLater();
        assertFalse(codeScreen.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(codeScreen.getString(R.string.error_input_phone),
                ((TextInputLayout) codeScreen.findViewById(R.id.input_layout_contact_number)).getError().toString());
        // Typing a valid international number replaces the rejected one and, with company and
        // position filled in, lets submit run.
        type(codeScreen, R.id.input_contact_number, "+639171234567");
        type(codeScreen, R.id.input_company, "Acme");
        type(codeScreen, R.id.input_position, "CTO");
        idleLater();

        click(codeScreen, R.id.btn_submit);

        assertEquals(MainActivity.class, followStarted(codeScreen).getClass());
        assertEquals("Acme", storedUser().getCompany());
        assertEquals("CTO", storedUser().getJobTitle());
        assertEquals("+639171234567", storedUser().getContactNumber());
        Map<?, ?> node = (Map<?, ?>) readValue("users/attendee/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Acme", node.get("company"));
        assertEquals("CTO", node.get("jobTitle"));
        assertEquals("+639171234567", node.get("contactNumber"));
        // The events map must survive the contact write, so saving the details does not drop the
        // event that was just joined.
        assertEquals("DEMO27", ((Map<?, ?>) ((Map<?, ?>) node.get("events")).get("DEMO27")).get("eventCode"));
    }

    @Test
    public void pushToggleIsKeptWhenSettingsOpenAgain() throws Exception {
        Activity home = startAtHome();
        Activity settings = openSettings(home);
        // Push notifications start switched on.
        assertTrue(((SwitchPreference) preference(settings, "pref_key_pushnotif")).isChecked());

        clickPreference(settings, "pref_key_pushnotif");

        assertFalse(PreferencesWrapper.isPushNotifEnabled(settings));
        // Settings reopened from the same home screen must show the stored value, so the switch is
        // read back from preferences rather than from a default.
        assertFalse(((SwitchPreference) preference(openSettings(home), "pref_key_pushnotif")).isChecked());
    }

    @Test
    public void exitEventReturnsToCodeScreenWherePastEventSwitchesBackHome() throws Exception {
        Activity home = startAtHome();
        Activity settings = openSettings(home);

        // Exiting asks for confirmation, and only the confirmed dialog starts the code screen.
        clickPreference(settings, "pref_key_exit_event");
        confirmDialog();
        Activity codeScreen = followStarted(settings);

        assertEquals(CodeListActivity.class, codeScreen.getClass());
        // Exiting clears the current event code.
        assertEquals("", PreferencesWrapper.getEventCode(codeScreen));
        ListView list = codeScreen.findViewById(R.id.codeListView);
        ListAdapter rows = list.getAdapter();
        // The one past event is listed by its name, not by its code.
        assertEquals(1, rows.getCount());
        assertEquals("Sample Tech Summit 2027", rows.getItem(0));
        // The row view, its position and its id are passed, just as a real tap passes them to the
        // list's click listener.
        list.performItemClick(rows.getView(0, null, list), 0, rows.getItemId(0));
        idle();
        assertEquals(MainActivity.class, followStarted(codeScreen).getClass());
        // Choosing the past event stores its code again as the current one.
        assertEquals("DEMO27", PreferencesWrapper.getEventCode(codeScreen));
    }

    /** Profile tab, then its gear: the settings screen. */
    private static Activity openSettings(Activity home) {
        // The settings gear belongs to the profile tab's menu, so that tab must be shown first.
        click(home, R.id.main_profile);
        shadowOf(home).clickMenuItem(R.id.action_setting);
        // Idling lets the menu click's start request be recorded before it is followed.
        idle();
        Activity settings = followStarted(home);
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    private static Preference preference(Activity settings, String key) {
        // Settings uses a framework PreferenceFragment, so it is found through the framework
        // fragment manager and not the support one.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.main_container);
        Preference preference = fragment.findPreference(key);
        // A wrong key fails here, instead of failing later as a null dereference.
        assertNotNull(preference);
        return preference;
    }

    private static void clickPreference(Activity settings, String key) {
        Preference preference = preference(settings, key);
        // The preference is clicked through its list row, so the framework's own click handling
        // toggles it or fires its action.
        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are the Preference objects themselves, so they are compared by
            // identity; a preference without a row is never clicked.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        // Idling lets the click's side effects, such as a dialog or a started activity, settle
        // before the caller checks them.
        idle();
    }
}
