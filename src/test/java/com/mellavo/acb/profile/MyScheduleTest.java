/*
 * Robolectric tests of bookmarking sessions into My Schedule, from the agenda detail's toolbar
 * action through Realm, the Profile pager and the posts to the event's My Schedule form.
 * `tapBookmark` fires the toolbar action. `mySchedule` opens Profile, finds the page titled "My
 * Schedule" and returns its rows as text. `formPosts` waits for the form posts. The test adds two
 * sessions, deletes one from the database, removes the other, and then checks the three posts.
 */
package com.mellavo.acb.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.R;
import com.mellavo.acb.agenda.AgendaDetailActivity;
import com.mellavo.acb.agenda.AgendaDetailTest;
import com.mellavo.acb.data.model.MyAgenda;
import com.mellavo.acb.home.HomeTest;
import com.mellavo.acb.home.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4, my schedule: the detail's bookmark adds and removes a session; Profile > My Schedule lists them. */
public class MyScheduleTest extends AppTestSupport {

    /** The bodies posted to the event's My Schedule form, once there are this many. */
    private static List<String> formPosts(int count) throws Exception {
        // Posts arrive asynchronously. Waiting for at least `count` lets the caller assert the
        // exact size afterward.
        waitFor(() -> postedBodies("/forms/my-schedule").size() >= count);
        return postedBodies("/forms/my-schedule");
    }

    /**
     * The bookmark is fired through the toolbar menu's action, the same path a tap on the menu
     * item takes.
     */
    private static void tapBookmark(AgendaDetailActivity detail) {
        ((android.support.v7.widget.Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bookmark, 0);
    }

    private static List<String> mySchedule(MainActivity main) throws Exception {
        ((BottomNavigationViewEx) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_profile);
        HomeTest.settle();
        Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
        ViewPager pager = (ViewPager) profile.getView().findViewById(R.id.viewpager);
        int page = 0;
        while (!"My Schedule".contentEquals(pager.getAdapter().getPageTitle(page))) page++;
        pager.setCurrentItem(page);
        HomeTest.settle();
        // For a page already in the pager, `instantiateItem` returns that page's existing
        // fragment, whose list is then read.
        Fragment mySched = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return HomeTest.rows((RecyclerView) mySched.getView().findViewById(R.id.recyclerview));
    }

    @Test
    public void bookmarkAddsAndRemovesASessionAndMyScheduleListsIt() throws Exception {
        MainActivity main = HomeTest.signedInHome(null);
        HomeTest.settle();
        AgendaDetailActivity keynote = AgendaDetailTest.tapSession(main, 4);

        tapBookmark(keynote);
        HomeTest.settle();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(tip).getMessage().toString().contains("Profile > My Schedule"));
        Realm realm = Realm.getDefaultInstance();
        assertEquals("Hall A", realm.where(MyAgenda.class).equalTo("id", "s02").findFirst().getVenue());

        AgendaDetailActivity cloud = AgendaDetailTest.tapSession(main, 6);
        tapBookmark(cloud);
        HomeTest.settle();
        assertEquals("Session has been added to your schedule.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, realm.where(MyAgenda.class).count());

        List<String> rows = mySchedule(main);
        assertTrue(rows.toString(), rows.get(1).contains("Opening Keynote: Building for the Next Billion"));
        assertTrue(rows.toString(), rows.get(3).contains("Cloud at Scale"));

        // Deleting session s03 from the database removes its bookmark from Realm and from My
        // Schedule, leaving 2 rows. Switching to the schedule tab and back lets the list reload.
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/agenda/s03").setValue(null);
        HomeTest.settle();
        ((BottomNavigationViewEx) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_sched);
        HomeTest.settle();
        rows = mySchedule(main);
        assertEquals(rows.toString(), 2, rows.size());
        assertNull(realm.where(MyAgenda.class).equalTo("id", "s03").findFirst());

        tapBookmark(keynote);
        // Removing a bookmark asks for confirmation, so the positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeTest.settle();
        assertEquals(0, realm.where(MyAgenda.class).count());
        // Three posts: two "Added" and, last, "Removed" for the keynote. The title is
        // form-encoded, so ':' becomes `%3A` and spaces become '+'.
        List<String> posts = formPosts(3);
        assertEquals(3, posts.size());
        assertTrue(posts.get(0), posts.get(0).startsWith("entry.148440129=Opening+Keynote%3A+Building+for+the+Next+Billion&"));
        assertTrue(posts.get(0), posts.get(0).endsWith("&entry.1446247414=Added"));
        assertTrue(posts.get(2), posts.get(2).endsWith("&entry.1446247414=Removed"));
        realm.close();
    }
}
