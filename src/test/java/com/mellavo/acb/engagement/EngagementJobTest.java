/*
 * Checks the engagement analytics charts, which are filled from the getCount function on the local
 * stub server. The first test visits one speaker's profile, waits until the stub has counted the
 * visit, and then expects the same eight bars in Info's Engagement screen and in the profile's
 * Analytics tab. bars reads the chart's data by reflection after polling until it is set. The
 * second test points the functions URL at a port where nothing listens and checks that the refresh
 * spinner stops and that the chart gets no data. The URL property is restored afterwards.
 */
package com.mellavo.acb.engagement;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.mellavo.acb.R;
import com.mellavo.acb.analytics.AnalyticsFragment;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.info.InfoJobSupport;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job: the engagement analytics (Info → Engagement, and the profile's Analytics tab) drawn from getCount. */
public class EngagementJobTest extends InfoJobSupport {

    /** The bars that the chart was given: camfilter, contacts, material, pagevisit, poll, question, rateSpeaker, rateSession. */
    static List<Float> bars(View chart) throws Exception {
        // The chart is filled only when getCount answers, so its private data field is polled
        // until it is set.
        waitFor(() -> ReflectionHelpers.getField(chart, "data") != null);
        List<Float> values = new ArrayList<>();
        // Only the first data set is read, and its entries keep the order given in the comment
        // above.
        for (BarEntry entry : ((BarData) ReflectionHelpers.getField(chart, "data")).getDataSets().get(0).getEntries()) {
            values.add(entry.getY());
        }
        return values;
    }

    @Test
    public void countsOfTheParticipantDrawnAsBarsInInfoAndProfile() throws Exception {
        MainActivity main = openInfoTab();
        Activity speakers = tapInfoEntry(main, "Speakers");
        row(speakers, 0).performClick();
        followStarted(speakers);
        // Visiting speaker e1 must be recorded before the charts ask for counts.
        waitFor(() -> visits("expert", "e1") == 1);

        Activity engagement = tapInfoEntry(main, "Engagement");
        assertEquals("Engagement", title(engagement));
        // Only the fourth bar, page visits, is 1, from the single profile visit; every other count
        // is 0.
        List<Float> visited = Arrays.asList(0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f);
        assertEquals(visited, bars(engagement.findViewById(R.id.chart)));

        click(main, R.id.main_profile);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // The Analytics page is the fourth tab of the profile.
        assertEquals("Analytics", String.valueOf(tabs.getTabAt(3).getText()));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Idling lets the pager create the Analytics page's fragment.
        idle();
        AnalyticsFragment analytics = null;
        // The tab pages are child fragments of the profile fragment tagged "main_profile", so the
        // Analytics fragment is searched for there.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().findFragmentByTag("main_profile")
                .getChildFragmentManager().getFragments()) {
            if (f instanceof AnalyticsFragment) analytics = (AnalyticsFragment) f;
        }
        assertEquals(visited, bars(analytics.getView().findViewById(R.id.chart)));
    }

    @Test
    public void withoutAnAnswerFromGetCountTheSpinnerStopsAndNoBarsAreDrawn() throws Exception {
        MainActivity main = openInfoTab();
        // The old value is saved so the finally block can put it back for later tests.
        String functionsUrl = System.getProperty("acb.functionsUrl");
        System.setProperty("acb.functionsUrl", "http://127.0.0.1:9"); // nothing listens there
        try {
            // The broken URL is set before Engagement opens, so that screen's request fails.
            Activity engagement = tapInfoEntry(main, "Engagement");
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) engagement.findViewById(R.id.swiperefresh);
            // A failed request must still end the refresh, otherwise this wait would never end.
            waitFor(() -> !refresh.isRefreshing());
            assertNull(ReflectionHelpers.getField(engagement.findViewById(R.id.chart), "data"));
        } finally {
            System.setProperty("acb.functionsUrl", functionsUrl);
        }
    }
}
