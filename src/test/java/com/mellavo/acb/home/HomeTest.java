/*
 * Builds a signed-in home screen through the shared launcher helpers, waits a fixed time for
 * background work with settle(), then checks what home cached in preferences and which fragment
 * each bottom-bar item puts into navigation_container. rows() and texts() flatten a RecyclerView's
 * items into strings, and infoTitles() reads the Info tab's ListView entries. The second test
 * writes to Firebase before signing in, removing one Info feature and giving the user the
 * "organizer" speakerId.
 */
package com.mellavo.acb.home;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.R;
import com.mellavo.acb.agenda.ScheduleFragment;
import com.mellavo.acb.info.InformationFragment;
import com.mellavo.acb.map.VenueMapFragment;
import com.mellavo.acb.photo.PBCameraActivity;
import com.mellavo.acb.profile.ProfileFragment;
import com.mellavo.acb.util.NavigationUtils;
import com.mellavo.acb.util.PreferencesWrapper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1, home: content loaded and cached, the bottom bar's screens, the Info list. */
public class HomeTest extends AppTestSupport {

    /** Registers from the launcher and joins the sample event (as speakerId's user when not null): the home screen. */
    public static MainActivity signedInHome(String speakerId) throws Exception {
        // With null the user goes straight home. Otherwise a fresh account is registered and
        // speakerId is written under users/attendee/<uid> before joining, so it is already there
        // when the event is joined.
        if (speakerId == null) return (MainActivity) startAtHome();
        Activity codeScreen = registerFromLauncher(freshEmail(), "secret123");
        FirebaseDatabase.getInstance().getReference("users/attendee/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("speakerId").setValue(speakerId);
        return (MainActivity) joinSampleEvent(codeScreen);
    }

    /** Runs the main looper until the background tasks (agenda parsing, image downloads) have posted back. */
    public static void settle() throws InterruptedException {
        // A fixed 20 rounds of 50 ms sleep plus idle(), about one second in all. It does not wait
        // on a condition.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** What each row of a list shows, bound one by one as the list binds them. */
    public static List<String> rows(RecyclerView list) {
        // Each position gets a fresh holder that is bound directly. Every item is therefore read,
        // including ones a RecyclerView would not lay out on screen.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            StringBuilder text = new StringBuilder();
            // texts() ends every piece with " | ", so the last three characters are cut. Then
            // U+202F and U+2009 become plain spaces: "9:00 AM | Hall A | " becomes "9:00 AM | Hall
            // A".
            texts(holder.itemView, text);
            // formatted times hold narrow and thin spaces
            rows.add((text.length() == 0 ? "" : text.substring(0, text.length() - 3)).replace('\u202f', ' ').replace('\u2009', ' '));
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        // Hidden views are left out with their children, as the rows show them.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views add nothing, so they leave no stray separator.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    public static Fragment select(MainActivity main, int itemId) {
        ((BottomNavigationViewEx) main.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        idle();
        // Whatever fragment the selected item placed in the container after idle().
        return main.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
    }

    private static List<String> infoTitles(Fragment info) {
        ListView list = (ListView) info.getView().findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is an INFO_NAV, and its getTitleSrc() is the title the list shows.
            titles.add(((NavigationUtils.INFO_NAV) list.getAdapter().getItem(i)).getTitleSrc());
        }
        return titles;
    }

    @Test
    public void homeCachesTheEventContentAndItsBarOpensEachScreen() throws Exception {
        MainActivity main = signedInHome(null);
        settle();

        assertEquals(Color.parseColor("#1565C0"), main.getResources().getColor(R.color.primaryColor));
        assertEquals(Color.parseColor("#0D47A1"), main.getWindow().getStatusBarColor());
        assertTrue(PreferencesWrapper.getContentInfoFeatures(main).contains("Speakers"));
        assertTrue(PreferencesWrapper.getContentProperties(main).contains("Sample Tech Summit 2027"));
        // The frame count and frame 0's portrait and thumbnail URLs are cached from the event's
        // content and point at the stub server.
        assertEquals(5, PreferencesWrapper.getFramesCount(main));
        assertEquals("http://127.0.0.1:8765/images/frame0-port.png", PreferencesWrapper.getPortUrlF0(main));
        assertEquals("http://127.0.0.1:8765/images/frame0-thumb.png", PreferencesWrapper.getThumbUrlF0(main));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.navigation_container) instanceof ScheduleFragment);
        assertTrue(select(main, R.id.main_maps) instanceof VenueMapFragment);
        Fragment info = select(main, R.id.main_info);
        assertTrue(info instanceof InformationFragment);
        assertEquals(Arrays.asList("Speakers", "Awardees", "Partners", "Exhibitors", "About the Event", "About the App",
                "About the Organiser", "Event Feedback", "Survey", "Engagement", "Privacy Policy", "Terms of Use"), infoTitles(info));
        assertTrue(select(main, R.id.main_profile) instanceof ProfileFragment);
        assertTrue(select(main, R.id.main_sched) instanceof ScheduleFragment);
        ((BottomNavigationViewEx) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_camera);
        idle();
        assertEquals(PBCameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void organisersAlsoGetQuestionsAndAFeatureTheEventLacksIsLeftOut() throws Exception {
        // Removed before sign-in. The organiser's list then lacks "About the Organiser" and gains
        // "Questions" after "Survey".
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/features/infoSettings/aboutMellavo").setValue(null);
        MainActivity main = signedInHome("organizer");
        settle();

        assertEquals(Arrays.asList("Speakers", "Awardees", "Partners", "Exhibitors", "About the Event", "About the App",
                "Event Feedback", "Survey", "Questions", "Engagement", "Privacy Policy", "Terms of Use"), infoTitles(select(main, R.id.main_info)));
    }
}
