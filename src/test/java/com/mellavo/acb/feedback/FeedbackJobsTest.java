/*
 * Drives the app under Robolectric from the launcher into the workshop's detail screen and the
 * schedule's Poll tab, and checks what each feedback action stores in Realm, writes to the
 * Firebase database under GANAPP/DEMO27 and posts to the local stub server. Helpers find views by
 * their text or by type by walking the view tree, find fragments through nested fragment managers,
 * read a database path once, and script the rating dialog and a poll vote. Every test starts with
 * startAtHome. The tests then act and assert against the shared server record of posts and the
 * shared database.
 */
package com.mellavo.acb.feedback;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.R;
import com.mellavo.acb.agenda.AgendaDetailActivity;
import com.mellavo.acb.data.model.RatingAgenda;
import com.mellavo.acb.data.model.RatingExpert;
import com.mellavo.stubserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 5-7 and 9 of an attendee of the sample event, from the launcher: in a session's detail
 * (the workshop, s08) rate the session, rate a speaker, ask a question; vote in the event poll
 * (the schedule's Poll tab) and in the session's poll.
 */
public class FeedbackJobsTest extends AppTestSupport {

    /**
     * The session's title exactly as the schedule shows it. openSession matches it in full, and
     * the question test expects it back as the question's topic.
     */
    public static final String WORKSHOP = "Hands-on Design Workshop";

    /** The first shown view whose text is this, or null. */
    public static TextView text(View root, String text) {
        // Views that are not VISIBLE are skipped with their whole subtree, so a view kept in the
        // layout but hidden is never returned. The search is depth first, so the first match in
        // child order wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        // Only the whole text counts; a substring does not.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that shows this text. */
    public static View row(View root, String text) {
        View view = text(root, text);
        // Fails with the searched text as its message when nothing shows it. Otherwise the loop
        // below climbs the parents until it reaches the direct child of a RecyclerView, which is
        // the row's item view.
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Taps the session's row in the schedule: its detail. */
    public static AgendaDetailActivity openSession(Activity main, String program) throws Exception {
        // The schedule may not list the session yet when home opens, so this waits for the title
        // to appear before looking up its row.
        waitFor(() -> text(main.getWindow().getDecorView(), program) != null);
        row(main.getWindow().getDecorView(), program).performClick();
        idle();
        // The cast fails if the tap started some other screen.
        return (AgendaDetailActivity) followStarted(main);
    }

    /**
     * Keeps the server's recorded posts whose path is exactly this one, in their recorded order.
     * An empty result means no such post yet, which is why callers poll it inside waitFor.
     */
    public static List<LocalServer.Post> posts(String path) {
        List<LocalServer.Post> found = new ArrayList<>();
        for (LocalServer.Post post : server.getPosts()) if (post.path.equals(path)) found.add(post);
        return found;
    }

    public static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand the snapshot back, since it can
        // only capture effectively final locals.
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The value is only seen if the listener has been called by the time idle() returns. If it
        // has not been called, or onCancelled ran instead, the result is null.
        idle();
        return out[0];
    }

    public static View dialogView(FragmentActivity activity) {
        // Runs first so the dialog opened by the preceding tap can be found by its tag. The result
        // is the dialog fragment's content view, which rate() and the assertions search by id.
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(RateDialog.FRAGMENT_TAG).getView();
    }

    /** Picks the stars, types the comment and submits: the post goes out on another thread. */
    public static void rate(View dialog, float stars, String comment) {
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(comment);
        // The submit button starts disabled until stars are picked, as the first test checks, so
        // idle() runs between setting the fields and the click.
        idle();
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    /** The event's properties change on the server: the open screens fetch them again. */
    static void setEventProperty(String name, String value, long updateTimestamp) {
        // The sample event's node, the same one that the question and poll tests read.
        DatabaseReference event = FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27");
        event.child("properties").child(name).setValue(value);
        // The timestamp is written after the property. Callers pass a larger value each time
        // (…2001, then …2002), so every call changes it.
        event.child("lastupdate/properties/updateTimestamp").setValue(updateTimestamp);
        idle();
    }

    @Test
    public void ratesTheSessionThenSeesItReadOnly() throws Exception {
        Activity main = startAtHome();
        // the session form's server is down at first: nothing is stored, the form stays to retry
        setEventProperty("formSessionUrl", "http://127.0.0.1:9/forms/session", 1796112001L);
        AgendaDetailActivity detail = openSession(main, WORKSHOP);
        detail.findViewById(R.id.tv_rate_session).performClick();
        View dialog = dialogView(detail);
        // Submit stays disabled while no stars are picked.
        assertFalse(dialog.findViewById(R.id.btn_submit).isEnabled());
        rate(dialog, 4f, "Hands on, well paced");
        // The failed post runs on another thread. Submit being enabled again marks its end, and
        // only then are the toast, the still-visible form, the empty store and the unselected row
        // checked.
        waitFor(() -> dialog.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(detail.getString(R.string.error_rating), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.container_form).getVisibility());
        assertNull(Realm.getDefaultInstance().where(RatingAgenda.class).findFirst());
        assertFalse(detail.findViewById(R.id.tv_rate_session).isSelected());
        // The detail is closed and reopened after the URL change below, so the second attempt
        // starts from a fresh screen.
        detail.finish();

        setEventProperty("formSessionUrl", LOCAL_URL + "/forms/session", 1796112002L);
        detail = openSession(main, WORKSHOP);
        TextView rateRow = detail.findViewById(R.id.tv_rate_session);
        rateRow.performClick();
        rate(dialogView(detail), 4f, "Hands on, well paced");
        Realm realm = Realm.getDefaultInstance();
        // The stored rating is keyed by sessionId s08, the workshop. 4f comes back exactly, hence
        // the delta of 0.
        waitFor(() -> realm.where(RatingAgenda.class).equalTo("sessionId", "s08").findFirst() != null);
        assertEquals(4f, realm.where(RatingAgenda.class).equalTo("sessionId", "s08").findFirst().getRating(), 0f);
        assertTrue(rateRow.isSelected());
        // The form body is URL-encoded: spaces become '+' and the comma becomes %2C. So "Hands on,
        // well paced" appears as Hands+on%2C+well+paced, and the stars appear as the float 4.0.
        LocalServer.Post form = posts("/forms/session").get(0);
        assertTrue(form.body, form.body.contains("entry.299033276=Hands-on+Design+Workshop"));
        assertTrue(form.body, form.body.contains("entry.1783465649=4.0"));
        assertTrue(form.body, form.body.contains("entry.1282223415=Hands+on%2C+well+paced"));
        // The analytics post may arrive after the form post, so it is awaited on its own. Its
        // query carries the rate as "4", with no decimal.
        waitFor(() -> !posts("/analytics/postRate").isEmpty());
        LocalServer.Post rate = posts("/analytics/postRate").get(0);
        assertEquals("session", rate.query.get("type"));
        assertEquals("s08", rate.query.get("agendaid"));
        assertEquals("4", rate.query.get("rate"));

        // rated: the dialog shows the rating and the comment, read-only
        rateRow.performClick();
        // The second tap on the now-selected row opens the same dialog read-only. The bar is an
        // indicator showing 4, the comment shows as plain text, the edit field is gone and the
        // button reads OK.
        View again = dialogView(detail);
        assertTrue(((RatingBar) again.findViewById(R.id.ratingbar)).isIndicator());
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingbar)).getRating(), 0f);
        assertEquals("Hands on, well paced", ((TextView) again.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.et_comment).getVisibility());
        assertEquals(detail.getString(android.R.string.ok), ((Button) again.findViewById(R.id.btn_submit)).getText().toString());
    }

    @Test
    public void ratesASpeakerBySwipingTheRow() throws Exception {
        AgendaDetailActivity detail = openSession(startAtHome(), WORKSHOP);
        // The row that holds the speaker's name inside the detail's list. Its swipe-left button
        // opens the rating dialog.
        View speaker = row(detail.findViewById(R.id.recyclerview), "Marco Lim");

        speaker.findViewById(R.id.agendaExpertSwipeLeftButton).performClick();
        rate(dialogView(detail), 5f, "Clear");
        Realm realm = Realm.getDefaultInstance();
        // A speaker rating is stored as RatingExpert, keyed by both session s08 and expert e2. No
        // RatingAgenda is created, so session and speaker ratings stay apart.
        waitFor(() -> realm.where(RatingExpert.class).equalTo("sessionId", "s08").equalTo("expertId", "e2").findFirst() != null);
        assertNull(realm.where(RatingAgenda.class).findFirst());
        LocalServer.Post form = posts("/forms/speaker").get(0);
        assertTrue(form.body, form.body.contains("entry.1452367274=Marco+Lim"));
        assertTrue(form.body, form.body.contains("entry.1846387892=5.0"));
        waitFor(() -> !posts("/analytics/postRate").isEmpty());
        assertEquals("speaker", posts("/analytics/postRate").get(0).query.get("type"));
        // The row is looked up again after idle(), rather than reusing the speaker view, before
        // its rating button is checked as selected.
        idle();
        assertTrue(row(detail.findViewById(R.id.recyclerview), "Marco Lim").findViewById(R.id.btn_rating).isSelected());
    }

    @Test
    public void asksAQuestionAnonymouslyOrByName() throws Exception {
        AgendaDetailActivity detail = openSession(startAtHome(), WORKSHOP);
        // The swipe-right button on the speaker's row starts the question screen, which names the
        // workshop.
        row(detail.findViewById(R.id.recyclerview), "Marco Lim").findViewById(R.id.agendaExpertSwipeRightButton).performClick();
        idle();
        Activity ask = followStarted(detail);
        assertTrue(screenText(ask).contains(WORKSHOP));

        ((EditText) ask.findViewById(R.id.input_question)).setText("Which tools do you use?");
        ((CheckBox) ask.findViewById(R.id.cb_anonymous)).setChecked(true);
        ask.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(ask.getString(R.string.success_ask_question), ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.input_question)).setText("Slides online?");
        ask.findViewById(R.id.btn_submit).performClick();
        idle();

        List<DataSnapshot> questions = new ArrayList<>();
        // Questions are read from question/s08 in child order. The anonymous one carries the
        // localized anonymous string as asker, plus the speaker id e2 and the workshop as topic.
        for (DataSnapshot q : read("GANAPP/DEMO27/question/s08").getChildren()) questions.add(q);
        assertEquals(2, questions.size());
        assertEquals("Which tools do you use?", questions.get(0).child("question").getValue());
        assertEquals(ask.getString(R.string.anonymous), questions.get(0).child("asker").getValue());
        assertEquals("e2", questions.get(0).child("speakerId").getValue());
        assertEquals(WORKSHOP, questions.get(0).child("topic").getValue());
        assertEquals("Ana Lee", questions.get(1).child("asker").getValue());
        assertTrue(((String) questions.get(1).child("askerEmail").getValue()).endsWith("@example.com"));

        // a session that allows no anonymous questions offers no tick box (Cloud at Scale, s03)
        Intent other = new Intent(ask.getIntent()).putExtra("com.mellavo.eesy.EXTRA_KEY_ID", "s03");
        Activity noAnonymous = Robolectric.buildActivity(AskQuestionActivity.class, other).setup().get();
        idle();
        assertTrue(screenText(noAnonymous).contains("Cloud at Scale"));
        assertEquals(View.GONE, noAnonymous.findViewById(R.id.cb_anonymous).getVisibility());
    }

    /**
     * Depth-first search through each fragment and then its child fragments. Returns the first
     * instance of the type, or null if none exists, so a poll nested inside a tab's fragment is
     * still found.
     */
    public static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return fragment;
            Fragment inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    public static TabLayout tabs(View root) {
        // Unlike text(), this does not skip hidden views, and it returns the first TabLayout found
        // depth first.
        if (root instanceof TabLayout) return (TabLayout) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TabLayout found = tabs(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Chooses the option, submits and confirms. */
    public static void vote(View poll, String option) {
        // Taps the option's whole row, then submit. The confirmation dialog must ask "Submit this
        // answer?" before confirmDialog() accepts it.
        row(poll, option).performClick();
        poll.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("Submit this answer?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirmDialog();
    }

    @Test
    public void votesOnceInTheEventPollAndSeesTheResults() throws Exception {
        Activity main = startAtHome();
        // the session's poll (the same poll1) opened before the vote
        AgendaDetailActivity detail = openSession(main, WORKSHOP);
        detail.findViewById(R.id.tv_poll).performClick();
        idle();
        FragmentActivity sessionPoll = (FragmentActivity) followStarted(detail);
        View sessionPollView = find(sessionPoll.getSupportFragmentManager(), PollFragment.class).getView();
        assertTrue(screenText(sessionPoll).contains(WORKSHOP));

        TabLayout tabs = tabs(main.getWindow().getDecorView());
        // The Poll tab is the last tab of the schedule.
        TabLayout.Tab pollTab = tabs.getTabAt(tabs.getTabCount() - 1);
        assertEquals("Poll", pollTab.getText().toString());
        pollTab.select();
        idle();
        View eventPoll = find(((FragmentActivity) main).getSupportFragmentManager(), PollFragment.class).getView();
        assertNotNull(text(eventPoll, "Which topic should the next summit focus on?"));
        // nothing to submit until an option is chosen
        assertFalse(eventPoll.findViewById(R.id.btn_submit).isEnabled());
        vote(eventPoll, "Mobile");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DataSnapshot options = read("GANAPP/DEMO27/pollList/poll1/options");
        // The database returns whole numbers as Long, hence 1L. The voter's uid is recorded as
        // true under responses.
        assertEquals(1L, options.child("o2").child("responseCount").getValue());
        assertEquals(true, options.child("o2").child("responses").child(uid).getValue());
        // One vote out of one gives 100%. After voting, the submit button is GONE.
        assertNotNull(text(eventPoll, "100%"));
        assertEquals(View.GONE, eventPoll.findViewById(R.id.btn_submit).getVisibility());

        // the same vote again, from the session's screen opened before: refused
        vote(sessionPollView, "Mobile");
        assertEquals(sessionPoll.getString(R.string.fail_send_poll), ShadowToast.getTextOfLatestToast());
        assertEquals(1L, read("GANAPP/DEMO27/pollList/poll1/options/o2/responseCount").getValue());

        // the organisers point the event at a new poll: the poll day, on the first schedule tab, shows it
        DatabaseReference event = FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27");
        event.child("pollList/poll2/question").setValue("Which city should host it?");
        event.child("pollList/poll2/options/o1/value").setValue("Manila");
        // Only the pollUrl property changes to the new poll's key, together with a new timestamp.
        // The already-open eventPoll view is then expected to show poll2's question.
        event.child("properties/pollUrl").setValue("poll2");
        event.child("lastupdate/properties/updateTimestamp").setValue(1796198400L);
        idle();
        assertNotNull(text(eventPoll, "Which city should host it?"));
    }
}
