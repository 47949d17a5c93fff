/*
 * Checks the schedule tab of the home screen. It shows a pager with one page per day plus a final
 * poll page, each day's sessions ordered by start time under time headers, and a toolbar bell
 * counting unread notices. The schedule and dayList helpers reach the fragment through the main
 * activity's navigation container and a day's list through the pager adapter. Other tests change
 * the database around sign-in: an agenda update reaches every day, today's tab opens first with
 * its running slot marked, an empty agenda shows the empty view and stops loading, and without tab
 * records the pages are built from the event's days.
 */
package com.mellavo.acb.agenda;

import android.os.SystemClock;

import com.google.firebase.database.FirebaseDatabase;
import com.belrifen.dev.utilities.FormatUtility;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Notification;
import com.mellavo.acb.feedback.PollFragment;
import com.mellavo.acb.home.HomeTest;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.notification.NotificationActivity;

import org.junit.Test;

import java.util.Arrays;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2, the schedule: a tab per day (and the poll), each day's sessions by start time, the bell. */
public class ScheduleTest extends AppTestSupport {

    static ScheduleFragment schedule(MainActivity main) {
        // The cast holds only while the schedule tab is the selected one in the navigation
        // container.
        return (ScheduleFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
    }

    static RecyclerView dayList(ViewPager pager, int page) {
        // instantiateItem returns the adapter's fragment for the page, and its view must already
        // exist, so the pager must be laid out and settled first.
        return (RecyclerView) ((DayScheduleFragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void scheduleShowsEachDaysSessionsByStartTimeAndTheBellCountsUnreadNotices() throws Exception {
        MainActivity main = HomeTest.signedInHome(null);
        HomeTest.settle();

        ViewPager pager = (ViewPager) schedule(main).getView().findViewById(R.id.viewpager);
        // Two day pages plus the poll page give 3.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Day 1", pager.getAdapter().getPageTitle(0));
        assertEquals("Day 2", pager.getAdapter().getPageTitle(1));
        assertEquals("Poll", pager.getAdapter().getPageTitle(2));
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof PollFragment);
        assertEquals(0, pager.getCurrentItem());

        // Each day starts with a blank row, then one time header per start time followed by the
        // sessions starting then. Session rows join track, program and venue with " | ", and rows
        // without a track start at the program. The two 3:00 AM sessions share one header.
        assertEquals(Arrays.asList("", "1:00 AM", "Registration and Breakfast | Main Lobby",
                "2:00 AM", "Keynote | Opening Keynote: Building for the Next Billion | Hall A",
                "3:00 AM", "Track A | Cloud at Scale | Hall A", "Track B | Designing Mobile Apps People Love | Hall B",
                "4:00 AM", "Lunch | Main Lobby", "5:00 AM", "Awards | Innovation Awards | Hall A",
                "7:00 AM", "Networking Evening | Main Lobby"), HomeTest.rows(dayList(pager, 0)));
        // Row 2 of Day 2 is its first session, and index 1 of the split is the program, after the
        // track.
        assertEquals("Hands-on Design Workshop", HomeTest.rows(dayList(pager, 1)).get(2).split(" \\| ")[1]);

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                // Ids 1 to 3 are created and only id 3 is marked read, so the bell should show 2.
                for (long id = 1; id <= 3; id++) {
                    Notification notice = r.createObject(Notification.class);
                    notice.setNoticeInfo(id, id, id, "Notice " + id, null);
                    notice.setUnread(id != 3);
                }
            }
        });
        // Lets the committed change reach the bell badge before it is read.
        idle();
        Toolbar toolbar = (Toolbar) schedule(main).getView().findViewById(R.id.toolbar);
        View bell = toolbar.getMenu().findItem(R.id.action_notification).getActionView();
        assertEquals(View.VISIBLE, bell.findViewById(R.id.badge_container_text).getVisibility());
        assertEquals("2", ((TextView) bell.findViewById(R.id.badge_text)).getText().toString());
        bell.performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Each Realm.getDefaultInstance is matched by a close.
        realm.close();
    }

    @Test
    public void anAgendaUpdateRefreshesEveryDayOfTheSchedule() throws Exception {
        MainActivity main = HomeTest.signedInHome(null);
        HomeTest.settle();
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // s01 sits on Day 1 and s08 on Day 2, and the last-update timestamp changes with them, so
        // the test covers a refresh it signals for both days.
        db.getReference("GANAPP/DEMO27/agenda/s01/program").setValue("Doors Open");
        db.getReference("GANAPP/DEMO27/agenda/s08/program").setValue("Design Lab");
        db.getReference("GANAPP/DEMO27/lastupdate/agenda/updateTimestamp").setValue(1796112001L);

        // Leaving for the profile tab and coming back rebuilds the schedule fragment, which then
        // reads the agenda again.
        HomeTest.select(main, R.id.main_profile);
        HomeTest.select(main, R.id.main_sched);
        HomeTest.settle();
        ViewPager pager = (ViewPager) schedule(main).getView().findViewById(R.id.viewpager);
        assertEquals("Doors Open | Main Lobby", HomeTest.rows(dayList(pager, 0)).get(2));
        assertEquals("Design Lab", HomeTest.rows(dayList(pager, 1)).get(2).split(" \\| ")[1]);
    }

    @Test
    public void todaysTabOpensFirstAndItsOngoingSlotIsMarked() throws Exception {
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now); // the framework's clock (DateUtils.isToday) as the app's
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // Day 2's date becomes today, so the pager should open on page 1 instead of 0.
        db.getReference("GANAPP/DEMO27/tabs/1/date").setValue(FormatUtility.getFormattedDate(now, "yyyy-MM-dd"));
        // s08 started 600000 ms (10 minutes) ago and ends 3000000 ms (50 minutes) from now, so now
        // lies inside it.
        db.getReference("GANAPP/DEMO27/agenda/s08/time").setValue(String.valueOf(now - 600000));
        db.getReference("GANAPP/DEMO27/agenda/s08/timeStart").setValue(String.valueOf(now - 600000));
        db.getReference("GANAPP/DEMO27/agenda/s08/timeEnd").setValue(String.valueOf(now + 3000000));
        MainActivity main = HomeTest.signedInHome(null);
        HomeTest.settle();

        ViewPager pager = (ViewPager) schedule(main).getView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        java.util.List<String> today = HomeTest.rows(dayList(pager, 1));
        // Row 1 is the time header of the running slot, and it gains the " | Ongoing" suffix.
        assertTrue(today.toString(), today.get(1).endsWith(" | Ongoing"));
        // The session row keeps its plain track, program and venue text.
        assertEquals("Workshop | Hands-on Design Workshop | Hall B", today.get(2));
    }

    @Test
    public void aDayWithoutSessionsShowsItsEmptyViewAndStopsLoading() throws Exception {
        // Clearing the whole agenda leaves every day with no sessions.
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/agenda").setValue(null);
        MainActivity main = HomeTest.signedInHome(null);
        HomeTest.settle();

        ViewPager pager = (ViewPager) schedule(main).getView().findViewById(R.id.viewpager);
        View day = ((DayScheduleFragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        // The refresh indicator must stop even when the load brings nothing back, or it would keep
        // spinning over the empty view.
        assertFalse(((SwipeRefreshLayout) day.findViewById(R.id.swiperefresh)).isRefreshing());
        assertTrue(screenText(main).contains(main.getString(R.string.empty_schedule_main)));
    }

    @Test
    public void withoutTabsTheEventsDayCountGivesTheDays() throws Exception {
        // With no tab records, titles come from the event's dates, Mar 15 and Mar 16, with the
        // poll page still last.
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/tabs").setValue(null);
        MainActivity main = HomeTest.signedInHome(null);
        HomeTest.settle();

        ViewPager pager = (ViewPager) schedule(main).getView().findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().getPageTitle(0).toString(), pager.getAdapter().getPageTitle(0).toString().contains("Mar 15"));
        assertTrue(pager.getAdapter().getPageTitle(1).toString(), pager.getAdapter().getPageTitle(1).toString().contains("Mar 16"));
        assertEquals("Poll", pager.getAdapter().getPageTitle(2));
        // Sessions still land on the first derived day, in the same row layout.
        assertEquals("Registration and Breakfast | Main Lobby", HomeTest.rows(dayList(pager, 0)).get(2));
    }
}
