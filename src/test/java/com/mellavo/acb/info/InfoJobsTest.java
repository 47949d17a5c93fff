/*
 * Opens the home screen's Info tab through InfoJobSupport, sometimes after changing the event's
 * features or properties in Firebase, then taps entries and checks the screen each one starts: its
 * class, its action-bar title and its content. assertWebPage bundles the checks for the web pages,
 * including the URL that their WebView last loaded.
 */
package com.mellavo.acb.info;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.acb.R;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.ui.WebActivity;
import com.mellavo.acb.util.NavigationUtils.INFO_NAV;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs from the Info tab (its entries as the event enables and orders them): the about pages, the web pages (feedback, privacy, terms) and the survey. */
public class InfoJobsTest extends InfoJobSupport {

    @Test
    public void infoListsTheEnabledEntriesInBillingOrder() throws Exception {
        DatabaseReference settings = FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/features/infoSettings");
        // With its billing set to 20, Speakers moves from first place to after every other entry.
        // Awardees, with its status false, is left out entirely.
        settings.child("expert/billing").setValue(20L);
        settings.child("awardees/status").setValue(false);
        ListView list = (ListView) openInfoTab().findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((INFO_NAV) list.getAdapter().getItem(i)).getTitleSrc());
        }
        assertEquals(Arrays.asList("Partners", "Exhibitors", "About the Event", "About the App", "About the Organiser",
                "Event Feedback", "Survey", "Engagement", "Privacy Policy", "Terms of Use", "Speakers"), titles);
    }

    @Test
    public void aboutPagesShowTheEventsTextsAndLinks() throws Exception {
        MainActivity main = openInfoTab();

        // Each tap starts a new screen from main. The about pages show the event's name,
        // description and a "More info:" link built from its URL.
        Activity event = tapInfoEntry(main, "About the Event");
        assertEquals("About the Event", title(event));
        assertEquals("Sample Tech Summit 2027", text(event, R.id.tv_name));
        assertEquals("Two days of talks, workshops and awards for builders of software.", text(event, R.id.tv_description));
        assertEquals("More info: http://127.0.0.1:8765/event", text(event, R.id.tv_link));

        Activity app = tapInfoEntry(main, "About the App");
        assertEquals("Version 1.31", text(app, R.id.tv_version));
        app.findViewById(R.id.btn_app_ig).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://instagram.com/sampleapp", page.getDataString()); // no Instagram app: its web page

        Activity organiser = tapInfoEntry(main, "About the Organiser");
        assertEquals("About the Organiser", title(organiser));
        assertEquals("Sample Events Co.", text(organiser, R.id.tv_name));
        assertEquals("Organiser of community tech events.", text(organiser, R.id.tv_description));
        assertEquals("More info: http://127.0.0.1:8765/organiser", text(organiser, R.id.tv_link));
    }

    @Test
    public void feedbackPrivacyAndTermsOpenTheEventsPages() throws Exception {
        MainActivity main = openInfoTab();
        assertWebPage(tapInfoEntry(main, "Event Feedback"), "Event Feedback", "http://127.0.0.1:8765/forms/feedback");
        assertWebPage(tapInfoEntry(main, "Privacy Policy"), "Privacy Policy", "http://127.0.0.1:8765/privacy");
        assertWebPage(tapInfoEntry(main, "Terms of Use"), "Terms of Use", "http://127.0.0.1:8765/terms");
    }

    @Test
    public void withoutTheEventsUrlsPrivacyAndTermsFallBackAndFeedbackIsRefused() throws Exception {
        // The three URLs are cleared after the tab is open, and idle() lets the change arrive
        // before the taps.
        MainActivity main = openInfoTab();
        DatabaseReference properties = FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/properties");
        properties.child("feedbackUrl").setValue(null);
        properties.child("privacyPolicyUrl").setValue(null);
        properties.child("termsOfServiceUrl").setValue(null);
        idle();

        // Privacy and terms fall back to the app's own string resources when the event gives no
        // URL.
        assertWebPage(tapInfoEntry(main, "Privacy Policy"), "Privacy Policy", main.getString(R.string.privacy_policy));
        assertWebPage(tapInfoEntry(main, "Terms of Use"), "Terms of Use", main.getString(R.string.terms_of_service));
        clickInfoEntry(main, "Event Feedback");
        // Feedback has no fallback: nothing is started and a toast explains why.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No feedback form available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void surveyShowsTheEventsName() throws Exception {
        Activity survey = tapInfoEntry(openInfoTab(), "Survey");
        assertEquals("Survey", title(survey));
        assertEquals("Sample Tech Summit 2027", ((TextView) survey.findViewById(R.id.survey_textContent)).getText().toString());
    }

    /**
     * Checks the screen is a WebActivity, its title, and the last URL loaded by the WebView held
     * as main_container's first child.
     */
    private static void assertWebPage(Activity web, String title, String url) {
        assertEquals(WebActivity.class, web.getClass());
        assertEquals(title, title(web));
        assertEquals(url, shadowOf(webView(web)).getLastLoadedUrl());
    }
}
