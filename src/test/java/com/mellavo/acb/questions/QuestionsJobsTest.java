package com.mellavo.acb.questions;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.R;
import com.mellavo.acb.agenda.AgendaDetailActivity;
import com.mellavo.acb.data.model.Question;
import com.mellavo.acb.feedback.FeedbackJobsTest;
import com.mellavo.acb.home.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: a speaker (e2, Marco Lim, who is also an organiser of the sample event) reads the
 * questions put to them from the session's detail, and as organiser every session's questions
 * from Info, with the unread counters.
 */
public class QuestionsJobsTest extends AppTestSupport {

    static void ask(String speakerId, String speakerName, String text, long timestamp) {
        Question.sendQuestion(FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27"),
                new Question("s08", "Ben Ong", "ben@example.com", text, speakerId, speakerName,
                        "1805158800000", timestamp, FeedbackJobsTest.WORKSHOP), (error, ref) -> { });
        idle();
    }

    @Test
    public void speakerAndOrganiserReadTheQuestionsWithUnreadCounts() throws Exception {
        MainActivity main = (MainActivity) startAtHome();
        // the organisers mark this account as speaker e2 and organiser
        FirebaseDatabase.getInstance().getReference("users/attendee")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("speakerId").setValue("e2;organizer");
        idle();
        long now = System.currentTimeMillis() / 1000;
        ask("e2", "Marco Lim", "Which tools do you use?", now - 60);
        ask("e3", "Grace Tan", "Is there a sequel?", now - 60);

        // speaker: the detail counts the unread questions put to e2 and lists only those
        AgendaDetailActivity detail = FeedbackJobsTest.openSession(main, FeedbackJobsTest.WORKSHOP);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.questions_layout).getVisibility());
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_agenda_detail_unread_questions_count)).getText().toString());
        // the speaker's own row offers no rating or question to themselves; another speaker's does
        assertFalse(FeedbackJobsTest.row(detail.findViewById(R.id.recyclerview), "Marco Lim")
                .findViewById(R.id.agendaExpertSwipeRightButton).hasOnClickListeners());
        assertTrue(FeedbackJobsTest.row(detail.findViewById(R.id.recyclerview), "Grace Tan")
                .findViewById(R.id.agendaExpertSwipeRightButton).hasOnClickListeners());
        detail.findViewById(R.id.tv_questions).performClick();
        idle();
        Activity mine = followStarted(detail);
        assertNotNull(FeedbackJobsTest.text(mine.getWindow().getDecorView(), "Which tools do you use?"));
        assertNull(FeedbackJobsTest.text(mine.getWindow().getDecorView(), "Is there a sequel?"));

        // organiser: Info > Questions lists the sessions with the questions not read yet
        ask("e3", "Grace Tan", "Can we get the files?", now + 120);
        ((android.support.design.widget.BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_info);
        idle();
        ListView info = main.findViewById(R.id.listView);
        int position = 0;
        while (FeedbackJobsTest.text(info.getAdapter().getView(position, null, info), "Questions") == null) position++;
        info.performItemClick(info.getAdapter().getView(position, null, info), position, info.getItemIdAtPosition(position));
        idle();
        FragmentActivity all = (FragmentActivity) followStarted(main);
        idleLater();
        View sessionRow = FeedbackJobsTest.row(all.findViewById(R.id.recyclerview), FeedbackJobsTest.WORKSHOP);
        assertEquals("1", ((TextView) sessionRow.findViewById(R.id.tv_questions_agenda_unread_questions_count)).getText().toString());

        sessionRow.findViewById(R.id.itemQuestionAgendaView).performClick();
        idle();
        Activity session = followStarted(all);
        idleLater();
        String screen = AppTestSupport.screenText(session);
        assertTrue(screen, screen.contains("Marco Lim") && screen.contains("Grace Tan"));
        assertTrue(screen, screen.contains("Which tools do you use?") && screen.contains("Is there a sequel?"));
        // two speakers' headers and three questions
        assertEquals(5, ((RecyclerView) session.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
