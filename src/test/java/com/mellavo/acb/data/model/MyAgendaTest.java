/*
 * Adds sessions to My Schedule and removes them again through MyAgenda's static helpers on the
 * default Realm. add runs createOrReturn inside a transaction and sets the program, so adding an
 * id twice updates the one row. The first test checks that repeats update in place and that
 * removing an unknown id harms nothing. The second closes the realm first and checks that removal
 * then leaves the data alone.
 */
package com.mellavo.acb.data.model;

import com.mellavo.acb.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Adding a session to My Schedule and removing it again, as AgendaDetailActivity and the schedule screens do. */
public class MyAgendaTest extends AppTestSupport {

    private Realm realm;

    @Before
    public void open() {
        realm = Realm.getDefaultInstance();
    }

    @After
    public void close() {
        // The closed-realm test closes this instance itself, so it is closed here only if still
        // open.
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    private MyAgenda add(final String id, final String program) {
        // A one-element holder carries the object out of the anonymous transaction.
        final MyAgenda[] added = new MyAgenda[1];
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                // createOrReturn must run inside a write transaction; it gives back the existing
                // row for the id or makes a new one.
                added[0] = MyAgenda.createOrReturn(r, id);
                added[0].setProgram(program);
            }
        });
        return added[0];
    }

    @Test
    public void addingTwiceKeepsOneRowAndRemovingDeletesIt() {
        MyAgenda first = add("S1", "Opening");
        add("S2", "Keynote");
        MyAgenda again = add("S1", "Opening, updated");

        // A repeated id is expected to give back the same object, not a second row.
        assertSame(first, again);
        assertEquals(1, realm.where(MyAgenda.class).equalTo("id", "S1").count());
        assertEquals("Opening, updated", realm.where(MyAgenda.class).equalTo("id", "S1").findFirst().getProgram());

        MyAgenda.removeNonExistentEntry("S1", realm);
        // Removing an id with no row must neither fail nor touch other rows, so only S2 is left.
        MyAgenda.removeNonExistentEntry("unknown", realm);

        assertEquals(0, realm.where(MyAgenda.class).equalTo("id", "S1").count());
        assertEquals(1, realm.where(MyAgenda.class).count());
    }

    @Test
    public void removingOnAClosedRealmDoesNothing() {
        add("S1", "Opening");
        realm.close();

        // With the realm already closed, removal is expected to do nothing, not to fail.
        MyAgenda.removeNonExistentEntry("S1", realm);

        // A new instance is needed to read, because the field's instance is closed.
        Realm other = Realm.getDefaultInstance();
        assertEquals(1, other.where(MyAgenda.class).count());
        other.close();
    }
}
