/*
 * Runs PopulateNativeContactsTask against a fake contacts provider registered under the contacts
 * authority. The test catches the names that the task passes to its callback, then checks the list
 * and that the provider's cursor was closed. The task's result arrives through the main looper, so
 * the test sleeps and idles that looper until the names appear or the polling limit runs out.
 */
package com.belrifen.dev.tasks;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopulateNativeContactsTaskTest {

    /** The phone's contacts: one cursor over their names. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can reach the cursor made by the last query and check that it was
         * closed; each query replaces it.
         */
        static MatrixCursor cursor;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and order and always returns two rows, the second with
         * a null display name.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Ana Lee"});
            cursor.addRow(new Object[]{null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The dialog gets the names, and the contacts cursor is closed once read. */
    @Test
    public void namesAreListedAndTheCursorClosed() throws Exception {
        // Registering under ContactsContract.AUTHORITY routes the task's contacts queries to the
        // Contacts class above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // A one-element array lets the lambda store its result, because a lambda can only capture
        // effectively final locals.
        final CharSequence[][] items = new CharSequence[1][];
        // Only the names argument of the callback is kept; the builder and checked arguments are
        // ignored.
        new PopulateNativeContactsTask(RuntimeEnvironment.getApplication(), null,
                (builder, names, checked) -> items[0] = names).execute();
        // At most 100 rounds of 20 ms, about two seconds, before the assertions run.
        for (int i = 0; i < 100 && items[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The null display name comes back as an empty string, not null.
        assertArrayEquals(new CharSequence[]{"Ana Lee", ""}, items[0]);
        assertTrue(Contacts.cursor.isClosed());
    }
}
