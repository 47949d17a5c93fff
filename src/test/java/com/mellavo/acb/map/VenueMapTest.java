/*
 * Opens a session's detail from the schedule and taps its room to reach MapActivity showing that
 * one venue, with no venue picker and no map button. It then opens the home screen's map tab, with
 * its venue spinner and image, and taps through to a chooser wrapping a geo intent for the venue's
 * address. clickableWithText finds the schedule row by its text and climbs to the view that takes
 * the click.
 */
package com.mellavo.acb.map;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Venue;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class VenueMapTest extends AppTestSupport {

    @Test
    public void aSessionVenueShowsAloneAndTheMapTabShowsTheEventMapsAndGoesToTheAddress() throws Exception {
        Activity main = startAtHome();
        View session = null;
        // Polls up to 400 times at 25 ms, about 10 seconds at most, and stops as soon as the row
        // shows.
        for (int i = 0; i < 400 && session == null; i++) { // the agenda is read in the background
            Thread.sleep(25);
            idle();
            session = clickableWithText(main.getWindow().getDecorView(), "Registration and Breakfast");
        }
        session.performClick();
        idle();
        Activity detail = followStarted(main);
        click(detail, R.id.tv_room);
        Activity map = followStarted(detail);
        assertEquals(MapActivity.class, map.getClass());
        assertEquals("Main Lobby", ((TextView) map.findViewById(R.id.tv_single_venue)).getText().toString());
        assertEquals(View.GONE, map.findViewById(R.id.container_spinner).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.action_goto_map).getVisibility());

        click(main, R.id.main_maps);
        Spinner venues = (Spinner) main.findViewById(R.id.sp_venue);
        // The map tab lists the event's three venues, with Hall A first, and loads the map image
        // into the PhotoView.
        assertEquals(3, venues.getAdapter().getCount());
        assertEquals("Hall A", ((Venue) venues.getAdapter().getItem(0)).name);
        assertNotNull(((uk.co.senab.photoview.PhotoView) main.findViewById(R.id.image_map)).getDrawable());

        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        // Gives the package manager an activity for ACTION_CHOOSER before the tap. The started
        // intent is then the chooser, and its EXTRA_INTENT holds the geo intent.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        click(main, R.id.action_goto_map);
        Intent geo = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The address "1 Sample Avenue, Makati City" is encoded with %20 for spaces and %2C for
        // the comma.
        assertEquals("geo:0,0?q=1%20Sample%20Avenue%2C%20Makati%20City", geo.getDataString());

    }

    /** The clickable row that shows this text. */
    private static View clickableWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable()) view = (View) view.getParent();
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
