/*
 * Checks the session detail screen, reached in two ways: by clicking a row on the schedule, or by
 * building the detail intent directly from a session id. tapSession creates and binds the row's
 * view holder by hand, clicks it, and hands the recorded intent to open. open builds the activity
 * through setup and then settles it, so views read with the text and shown helpers already hold
 * the loaded session. The tests cover a keynote's fields and its venue link to the map, the flags
 * and speaker rows per session, an unread-question badge that survives a live update, and an
 * unknown id that closes the screen.
 */
package com.mellavo.acb.agenda;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.R;
import com.mellavo.acb.home.HomeTest;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.map.MapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3, session detail: tapped on the schedule, with its program, time, venue, speakers and rows. */
public class AgendaDetailTest extends AppTestSupport {

    /** Taps the schedule row at this position of the first day and follows to the detail screen. */
    public static AgendaDetailActivity tapSession(MainActivity main, int row) throws Exception {
        // The day list comes through the schedule fragment's pager, so the home screen must
        // already be settled on the schedule tab.
        ViewPager pager = (ViewPager) ScheduleTest.schedule(main).getView().findViewById(R.id.viewpager);
        RecyclerView list = ScheduleTest.dayList(pager, 0);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // The holder is made and bound by hand instead of being taken from the laid-out list, so
        // any position can be clicked whether it is on screen or not. Passing the row's own view
        // type gives headers and sessions their proper layouts.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(row));
        adapter.onBindViewHolder(holder, row);
        holder.itemView.performClick();
        // The click only records the intent on the main activity's shadow, and no detail screen
        // exists until open builds one from it.
        return open(shadowOf(main).getNextStartedActivity());
    }

    static AgendaDetailActivity open(Intent intent) throws Exception {
        // setup runs create, start and resume, and settle lets the screen's database reads finish
        // before any view is read.
        AgendaDetailActivity detail = Robolectric.buildActivity(AgendaDetailActivity.class, intent).setup().get();
        HomeTest.settle();
        return detail;
    }

    static Intent detailOf(MainActivity main, String agendaId) {
        // The session id travels under this exact extra key, and the detail screen looks the
        // session up by it.
        return new Intent(main, AgendaDetailActivity.class).putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agendaId);
    }

    /** The bookmark item of the detail's toolbar menu. */
    public static MenuItem bookmark(AgendaDetailActivity detail) {
        // The item exists only once the toolbar menu has been inflated during setup.
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_bookmark);
    }

    private static String text(AgendaDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static boolean shown(AgendaDetailActivity detail, int id) {
        return detail.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappedSessionShowsItsDetailAndItsVenueOpensTheMap() throws Exception {
        MainActivity main = HomeTest.signedInHome(null);
        HomeTest.settle();
        // Row 4 of Day 1 is the keynote: rows 0 to 3 are the blank first row, "1:00 AM", the
        // breakfast session and "2:00 AM", as ScheduleTest lists them.
        AgendaDetailActivity detail = tapSession(main, 4);

        assertEquals("Opening Keynote: Building for the Next Billion", text(detail, R.id.tv_title));
        assertEquals("Keynote", text(detail, R.id.tv_track));
        // Date formatting may put thin or narrow no-break spaces and an en dash into the range, so
        // they are turned into plain spaces and a hyphen to keep the comparison stable.
        assertEquals("Mar 15, 2 - 3 AM", text(detail, R.id.tv_time).replace('\u2009', ' ').replace('\u202f', ' ').replace('\u2013', '-'));
        assertEquals("How software teams can serve users on slow networks and low-cost phones.", text(detail, R.id.tv_detail));
        assertRows(HomeTest.rows((RecyclerView) detail.findViewById(R.id.recyclerview)), "Keynote Speaker", "Dr. Ana Reyes");
        assertTrue(shown(detail, R.id.tv_poll));
        assertTrue(shown(detail, R.id.tv_rate_session));
        // Here signedInHome gets no speaker id, and the questions section stays hidden. The second
        // test shows it when the signed-in id matches a question's speaker.
        assertFalse(shown(detail, R.id.questions_layout));

        assertEquals("Hall A", text(detail, R.id.tv_room));
        detail.findViewById(R.id.tv_room).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map is opened with the venue's id, not the "Hall A" label shown on screen.
        assertEquals("hallA", map.getStringExtra("com.mellavo.eesy.EXTRA_VENUE_ID"));
    }

    /** Each row holds its expected text (a role heading, then a speaker's name). */
    private static void assertRows(List<String> rows, String... expected) {
        // The row count is checked first, with the whole list as the message, so an extra or
        // missing row fails plainly. contains then allows a row to hold more than the expected
        // part.
        assertEquals(rows.toString(), expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) assertTrue(rows.toString(), rows.get(i).contains(expected[i]));
    }

    @Test
    public void rowsFollowTheSessionsFlagsSpeakersGroupByRoleAndAGoneSessionCloses() throws Exception {
        Map<String, Object> question = new HashMap<>();
        question.put("agendaId", "s09");
        question.put("speakerId", "e2");
        question.put("question", "How do you plan for scale?");
        question.put("asker", "Lea Cruz");
        question.put("timestamp", 1805164300000L);
        // The question is stored under session s09 before sign-in and names speaker e2, which is
        // the id signed in below, so the panel counts it as unread.
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/question/s09").push().setValue(question);
        MainActivity main = HomeTest.signedInHome("e2");
        HomeTest.settle();

        AgendaDetailActivity breakfast = open(detailOf(main, "s01"));
        // Breakfast has no poll, rating, track or ongoing marker, and its bookmark item is hidden
        // too.
        assertFalse(shown(breakfast, R.id.tv_poll));
        assertFalse(shown(breakfast, R.id.tv_rate_session));
        assertFalse(shown(breakfast, R.id.tv_track));
        assertFalse(shown(breakfast, R.id.tv_ongoing));
        assertFalse(bookmark(breakfast).isVisible());

        AgendaDetailActivity panel = open(detailOf(main, "s09"));
        // Speakers are grouped under role headings, each heading followed by the names that hold
        // that role.
        assertRows(HomeTest.rows((RecyclerView) panel.findViewById(R.id.recyclerview)),
                "Keynote Speaker", "Dr. Ana Reyes", "Speaker", "Marco Lim", "Workshop Host", "Grace Tan");
        assertTrue(shown(panel, R.id.questions_layout));
        // 1 is the single question pushed at the start of the test.
        assertEquals("1", text(panel, R.id.tv_agenda_detail_unread_questions_count));
        // an update of the session keeps its unread badge
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/agenda/s09/program").setValue("Scaling Panel");
        // idle runs the pending database callbacks so the open detail picks up the new program
        // name.
        idle();
        assertEquals("Scaling Panel", text(panel, R.id.tv_title));
        // The circle is still shown after the session reloads, so a session update must not reset
        // the unread count.
        assertTrue(shown(panel, R.id.agenda_detail_unread_questions_count_circle));

        AgendaDetailActivity gone = open(detailOf(main, "s99"));
        // s99 has no session in the database, and the screen finishes instead of showing empty
        // fields.
        assertTrue(gone.isFinishing());
    }
}
