/*
 * Exercises ContentManager's store table through one open SQLite session. The @Before step opens
 * the manager and fails the test if opening returns false, and the @After step closes it. The
 * single test inserts three stores, queries them by distance, by name and by store id, then
 * updates and deletes them, checking counts at each step.
 */
package com.belrifen.dev.database;

import android.app.Application;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentManagerTest {

    private final ContentManager contentManager = new ContentManager();

    @Before
    public void open() {
        assertTrue(contentManager.openSQLiteManager(RuntimeEnvironment.getApplication()));
    }

    @After
    public void close() {
        contentManager.closeSQLiteManager();
    }

    @Test
    public void storesAreFoundByDistanceAndName() {
        // The first argument is the store id that selectStoreByStoreId looks up, and the last is
        // the stored distance. The returned row id is what updateStore and deleteStore take.
        long mall = contentManager.insertStore(11, 14.55, 121.02, "Mall Branch", "1 Ayala Ave", 300);
        contentManager.insertStore(12, 14.60, 121.05, "Harbour", "2 Pier Rd", 500);
        contentManager.insertStore(13, 14.70, 121.10, "North Mall", "3 Hill St", 100);

        // nearer first, and a store at exactly the limit is left out
        Cursor near = contentManager.selectStoreNearMe(500);
        // The distances are 300, 500 and 100 and the limit is 500, so only Mall Branch and North
        // Mall remain, with North Mall at 100 first.
        assertEquals(2, near.getCount());
        near.moveToFirst();
        assertEquals("North Mall", near.getString(near.getColumnIndexOrThrow(ContentManager.STORE_KEY_BRANCH)));
        near.close();

        // Lowercase "mall" matches both "Mall Branch" and "North Mall" but not Harbour, so the
        // name match ignores case.
        Cursor found = contentManager.searchStore("mall");
        assertEquals(2, found.getCount());
        found.close();

        assertEquals(1, contentManager.updateStore(mall, 50));
        Cursor byStoreId = contentManager.selectStoreByStoreId(11);
        byStoreId.moveToFirst();
        assertEquals(50, byStoreId.getInt(byStoreId.getColumnIndexOrThrow(ContentManager.STORE_KEY_DISTANCE)));
        byStoreId.close();

        assertEquals(1, contentManager.deleteStore(mall));
        // One row is already gone, so the bulk delete reports the two it removes.
        assertEquals(2, contentManager.deleteStores());
        Cursor all = contentManager.selectAllStores();
        assertEquals(0, all.getCount());
        all.close();
    }
}
