package com.mellavo.acb.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.AppTestSupport;
import com.mellavo.eesylib.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The schedule's day page: the sample event's agenda read for one day, as ScheduleFragment does. */
public class AgendaTest extends AppTestSupport {
    private TimeZone deviceZone;

    /** Days are the device's: the test looks at them from the event's own zone (Makati, UTC+8). */
    @Before
    public void atTheEvent() {
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Manila"));
    }

    @After
    public void back() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void dayQueryGivesThatDaysSessionsInTimeOrder() {
        // 2027-03-15 10:00 in Manila, the start of the opening keynote (s02) on day 1
        long startOfDay = TimeUtils.getStartOfDay(1805076000000L);
        long endOfDay = TimeUtils.getEndOfDay(1805076000000L);
        final List<Agenda> day = new ArrayList<>();
        Agenda.query(FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27"), startOfDay, endOfDay,
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot item : dataSnapshot.getChildren()) day.add(Agenda.parse(item));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle();

        List<String> ids = new ArrayList<>();
        for (Agenda agenda : day) {
            ids.add(agenda.id);
            assertTrue(agenda.getTimeStart() >= startOfDay && agenda.getTimeStart() <= endOfDay);
        }
        assertEquals(Arrays.asList("s01", "s02", "s03", "s04", "s05", "s06", "s07"), ids);
        Agenda keynote = day.get(1);
        assertEquals("Hall A", keynote.venue.name);
        assertEquals("Dr. Ana Reyes", keynote.expert.get(0).name);
        assertEquals("poll1", keynote.pollKey);
        // the networking evening has no end: it runs to the end of its day
        assertEquals(endOfDay, day.get(6).getTimeEnd());
    }
}
