/*
 * Follows Info to the Speakers list, which is ordered by billing, then into a speaker's profile
 * with their sessions. It checks that opening the profile posts a visit to the stub server
 * carrying the event code and the speaker's name, and that a session row opens its detail screen
 * by id. The second test raises one speaker's billing before opening the list, to show that order
 * follows billing rather than database keys.
 */
package com.mellavo.acb.expert;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.acb.R;
import com.mellavo.acb.agenda.AgendaDetailActivity;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.info.InfoJobSupport;
import com.mellavo.stubserver.LocalServer;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: Info → Speakers → a speaker's profile with their sessions; the visit is counted. */
public class ExpertsJobTest extends InfoJobSupport {

    @Test
    public void speakersInBillingOrderProfileListsSessionsAndCountsTheVisit() throws Exception {
        Activity speakers = tapInfoEntry(openInfoTab(), "Speakers");
        assertEquals(Arrays.asList("Dr. Ana Reyes", "Marco Lim", "Grace Tan"), rowTexts(speakers, R.id.tv_name));

        // Row 1 is Marco Lim, the second speaker in billing order.
        row(speakers, 1).performClick();
        Activity profile = followStarted(speakers);
        assertEquals("Marco Lim", text(profile, R.id.tv_name));
        assertEquals("CloudWorks Inc.", text(profile, R.id.tv_affiliation));
        assertEquals("Marco builds cloud platforms for retail and logistics.", text(profile, R.id.label_desc));
        // One "Sessions" label is shown over all three of the speaker's sessions.
        assertEquals(Arrays.asList("Sessions"), rowTexts(profile, R.id.tv_label));
        assertEquals(Arrays.asList("Cloud at Scale", "Hands-on Design Workshop", "Panel: The Future of Events"),
                rowTexts(profile, R.id.tv_title));

        // The visit is posted asynchronously, so the test polls until exactly one expert visit for
        // e2 has been recorded.
        waitFor(() -> visits("expert", "e2") == 1);
        LocalServer.Post visit = lastVisit();
        assertEquals("DEMO27", visit.query.get("event"));
        assertEquals("Marco Lim", visit.query.get("name"));

        // The detail screen receives the session id through the extra key checked below.
        row(profile, 2).performClick();
        Intent detail = shadowOf(profile).getNextStartedActivity();
        assertEquals(AgendaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s08", detail.getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID"));
    }

    @Test
    public void theListFollowsTheBillingNotTheKeys() throws Exception {
        MainActivity main = openInfoTab();
        // e1 is Dr. Ana Reyes, first in billing order before this write; a billing of 9 moves her
        // to the end while the other two keep their order.
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/info/expert/e1/billing").setValue(9L);
        // Idling lets the local write apply before the list reads the speakers.
        idle();
        Activity speakers = tapInfoEntry(main, "Speakers");
        assertEquals(Arrays.asList("Marco Lim", "Grace Tan", "Dr. Ana Reyes"), rowTexts(speakers, R.id.tv_name));
    }
}
