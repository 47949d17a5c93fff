/*
 * Follows Info to the Awardees list, which is ordered by billing, then into one awardee's profile
 * and on to the session of the award. It checks the profile's texts and the intent that opens the
 * session's detail screen.
 */
package com.mellavo.acb.awardee;

import android.app.Activity;
import android.content.Intent;

import com.mellavo.acb.R;
import com.mellavo.acb.agenda.AgendaDetailActivity;
import com.mellavo.acb.info.InfoJobSupport;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: Info → Awardees → an awardee's profile with the session of the award. */
public class AwardeesJobTest extends InfoJobSupport {

    @Test
    public void awardeesInBillingOrderProfileListsTheSession() throws Exception {
        Activity awardees = tapInfoEntry(openInfoTab(), "Awardees");
        assertEquals(Arrays.asList("Jose Santos", "Lea Cruz"), rowTexts(awardees, R.id.tv_name));

        // Row 1 is Lea Cruz, the second awardee in billing order.
        row(awardees, 1).performClick();
        Activity profile = followStarted(awardees);
        assertEquals("Lea Cruz", text(profile, R.id.tv_name));
        assertEquals("OpenClass", text(profile, R.id.tv_affiliation));
        assertEquals("Runs free coding classes for students.", text(profile, R.id.label_desc));
        // The profile lists a single "Session" label with a single session title under it.
        assertEquals(Arrays.asList("Session"), rowTexts(profile, R.id.tv_label));
        assertEquals(Arrays.asList("Innovation Awards"), rowTexts(profile, R.id.tv_title));

        row(profile, 1).performClick();
        Intent detail = shadowOf(profile).getNextStartedActivity();
        assertEquals(AgendaDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the session id through this extra key, and s06 is the award
        // session.
        assertEquals("s06", detail.getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID"));
    }
}
