/*
 * Reads the sample event's properties through Event.query into an Event, as joining does, and then
 * checks that the values survive a round trip through the event's JSON cache form. The listener
 * fills a holder, and idle runs the pending database callback before anything is asserted.
 */
package com.mellavo.acb.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.AppTestSupport;

import org.junit.Test;

/** Joining the sample event: its properties read into an Event and cached as JSON, as FirebaseActivity does. */
public class EventTest extends AppTestSupport {

    @Test
    public void propertiesReadIntoEventAndSurviveTheJsonCache() throws Exception {
        // A one-element holder lets the listener hand the result back; it stays null if the query
        // is cancelled.
        final Event[] read = new Event[1];
        Event.query(FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot's properties are mapped onto Event's fields by the database
                // library.
                read[0] = dataSnapshot.getValue(Event.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();

        Event event = read[0];
        assertEquals("Sample Tech Summit 2027", event.name);
        assertEquals(2, event.tabs);
        assertTrue(event.willRateEESY && event.isPollActivated);
        assertEquals("Sample Convention Center", event.location.venue);
        assertEquals("General Admission", event.stub.label);
        // The session form URL points at the local stub server.
        assertTrue(event.formSessionUrl.startsWith("http://127.0.0.1:"));

        // Rebuilding from getJSONObject must keep the dates and the stub's label and value, as a
        // cached event would need.
        Event cached = new Event(event.getJSONObject());
        assertEquals(event.getStartDate(), cached.getStartDate());
        assertTrue(cached.getStartDate() < cached.getEndDate());
        assertEquals("General Admission", cached.stub.label);
        assertEquals(1, cached.stub.value);
    }
}
