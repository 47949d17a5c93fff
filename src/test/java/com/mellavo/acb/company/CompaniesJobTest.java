/*
 * Covers the Partners and Exhibitors lists, which are grouped under category labels, and a
 * partner's profile. The partner test opens a profile and checks its texts and the visit it
 * reports to the local stub server, then opens its feedback page in a WebActivity. The exhibitor
 * test raises one exhibitor's billing before opening the list, to show that order within a label
 * follows billing.
 */
package com.mellavo.acb.company;

import android.app.Activity;

import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.acb.R;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.info.InfoJobSupport;
import com.mellavo.acb.ui.WebActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: Info → Partners / Exhibitors, grouped by category label; a company's profile and its feedback page. */
public class CompaniesJobTest extends InfoJobSupport {

    @Test
    public void partnersByCategoryProfileAndFeedbackPage() throws Exception {
        Activity partners = tapInfoEntry(openInfoTab(), "Partners");
        // Labels and companies share one row list, each label coming before its companies, so row
        // 3 is Pixel Studio.
        assertEquals(Arrays.asList("Platinum Partners", "CloudWorks Inc.", "Gold Partners", "Pixel Studio"), rows(partners));

        row(partners, 3).performClick();
        Activity profile = followStarted(partners);
        assertEquals("Pixel Studio", text(profile, R.id.tv_name));
        assertEquals("Pixel Studio supports the summit.", text(profile, R.id.tv_description));
        assertEquals("More info: http://127.0.0.1:8765/companies/p2", text(profile, R.id.tv_link));
        // The visit is posted asynchronously, so the test polls until the stub server has recorded
        // exactly one partner visit for p2.
        waitFor(() -> visits("partner", "p2") == 1);
        assertEquals("Pixel Studio", lastVisit().query.get("name"));

        click(profile, R.id.action_feedback);
        Activity feedback = followStarted(profile);
        assertEquals(WebActivity.class, feedback.getClass());
        assertEquals("Feedback", title(feedback));
        // Feedback opens the shared company-feedback form on the stub server, not a page of its
        // own for each company.
        assertEquals("http://127.0.0.1:8765/forms/company-feedback", shadowOf(webView(feedback)).getLastLoadedUrl());
    }

    @Test
    public void exhibitorsOfOneLabelAreSortedByBilling() throws Exception {
        MainActivity main = openInfoTab();
        // The write goes to the local database before the list opens, and idle lets it apply;
        // Booths stays the label and its two exhibitors are ordered by billing.
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/info/exhibitor/x1/billing").setValue(3L);
        idle();
        Activity exhibitors = tapInfoEntry(main, "Exhibitors");
        assertEquals(Arrays.asList("Booths", "OpenClass", "GreenGrid Labs"), rows(exhibitors));
    }
}
