/*
 * Checks RealmUtil against the default Realm, with a fresh instance opened before each test and
 * released after it. One test checks that the next key is derived from the ids already stored. The
 * other checks which results count as empty: null, a query with no rows, the same query once a row
 * exists, and that query after its realm is closed.
 */
package com.mellavo.acb.realm;

import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.data.model.Leaflet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import io.realm.Realm;
import io.realm.RealmResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** RealmUtil's helpers on the default realm that MainApp configures. */
public class RealmUtilTest extends AppTestSupport {

    private Realm realm;

    @Before
    public void open() {
        realm = Realm.getDefaultInstance();
    }

    @After
    public void close() {
        // The guard is needed because the emptiness test closes the realm itself before teardown
        // runs.
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    @Test
    public void nextKeyIsOneAboveTheLargestId() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                // The ids are inserted out of order, so the key cannot come from the last row
                // written: the largest id is 7, giving 8.
                for (long id : new long[]{3, 7, 5}) {
                    r.createObject(Leaflet.class).setId(id);
                }
            }
        });

        assertEquals(8, RealmUtil.getNextKey(realm, Leaflet.class));
    }

    @Test
    public void resultsAreEmptyWhenNullClosedOrWithoutRows() {
        // Realm results are live, so this one object is empty now and shows the row added below
        // without being queried again.
        RealmResults<Leaflet> none = realm.where(Leaflet.class).findAll();
        assertTrue(RealmUtil.isRealmResultEmpty(null));
        assertTrue(RealmUtil.isRealmResultEmpty(none));

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.createObject(Leaflet.class).setName("brochure.pdf");
            }
        });
        assertFalse(RealmUtil.isRealmResultEmpty(none));

        realm.close();
        // The result still holds its earlier row, but once its realm is closed it must read as
        // empty.
        assertTrue(RealmUtil.isRealmResultEmpty(none));
    }
}
