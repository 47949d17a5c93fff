/*
 * Shows a zoomable venue map image, with a spinner for switching when the event has several
 * venues. If the arguments carry a venue id, the fragment runs in single-venue mode and hides the
 * venue picker and the directions button; otherwise it loads all venues. onStart attaches two
 * Firebase value listeners, one for the event and one for the venues, and onStop detaches them.
 * The venue listener rebuilds dataList and calls updateUI, which chooses between the spinner, a
 * single label and the default image according to the list size. The event listener only stores
 * eventInfo, which is read when the directions button is pressed.
 */
package com.mellavo.eesy.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Venue;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class VenueMapFragment extends FirebaseFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Set only when the arguments carry a venue id; it decides the layout, the action bar and how
     * the venue snapshot is parsed.
     */
    private boolean fromAgendaDetail;
    /**
     * Stays null when no venue id is passed, and is handed to Venue.query as it is.
     */
    private String venueId;
    /**
     * Venues from the latest snapshot in snapshot order; spinner positions index directly into
     * this list.
     */
    private List<Venue> dataList = new ArrayList<>();
    /**
     * Most recent event read from Firebase; it is null until the first snapshot arrives, which the
     * directions click checks for.
     */
    private Event eventInfo;

    private Button btnGoToMap;
    private PhotoView ivVenueMap;
    private View containerVenueLabel;
    private TextView singleVenue;
    private Spinner spinnerVenues;
    /**
     * References returned by the query calls are kept so that onStop can detach the same listeners
     * from them.
     */
    private DatabaseReference venueDatabaseReference;
    private DatabaseReference eventDatabaseReference;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GA: View Venue Map
        AnalyticsUtils.sendEvent("view_venue_map", "item_name",
                PreferencesWrapper.getEventCode(getActivity()));
        // Both checks are needed, because the arguments may be absent and a bundle that is present
        // may lack the venue id.
        if (getArguments() != null && getArguments().containsKey("com.mellavo.eesy.EXTRA_VENUE_ID")) {
            venueId = getArguments().getString("com.mellavo.eesy.EXTRA_VENUE_ID");
            fromAgendaDetail = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_event_map, container, false);

        btnGoToMap = view.findViewById(R.id.action_goto_map);
        ivVenueMap = view.findViewById(R.id.image_map);
        ivVenueMap.setZoomable(true);

        containerVenueLabel = view.findViewById(R.id.container_spinner);
        singleVenue = view.findViewById(R.id.tv_single_venue);
        spinnerVenues = view.findViewById(R.id.sp_venue);

        // Single-venue mode hides the spinner container and the directions button and shows a
        // back-enabled action bar with the venue-map title. The other mode uses the custom action
        // bar with the map title.
        if (fromAgendaDetail) {
            containerVenueLabel.setVisibility(View.GONE);
            btnGoToMap.setVisibility(View.GONE);

            setupActionBar(view, getActivity().getResources().getColor(R.color.primaryColor), true, getString(R.string.navigation_venue_map));
        } else {
            setupCustomActionBar(view, getActivity().getResources().getColor(R.color.primaryColor), false, getString(R.string.navigation_map));
        }
        AppUtils.applyDrawableBackground(getActivity(), btnGoToMap.getBackground());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached here and detached in onStop, so Firebase updates reach the
        // fragment only while it is started, and each restart queries again.
        eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
        venueDatabaseReference = Venue.query(contentDatabaseReference, venueId, venueValueListener);
    }

    @Override
    public void onStop() {
        // The null checks skip any reference that was never set.
        if (eventDatabaseReference != null)
            eventDatabaseReference.removeEventListener(eventValueListener);
        if (venueDatabaseReference != null)
            venueDatabaseReference.removeEventListener(venueValueListener);
        super.onStop();
    }

    /*
     * ============================================================================================
     *                                           Firebase Listeners{BEGIN}
     * ============================================================================================
     */
    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A snapshot with no data leaves the previous eventInfo in place.
            if (dataSnapshot.exists()) {
                eventInfo = dataSnapshot.getValue(Event.class);
            }
        }

        // Errors are ignored, so eventInfo keeps whatever it already held.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    private ValueEventListener venueValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(VenueMapFragment.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") +
                    "***");
            // The list is cleared first so each snapshot replaces it rather than adding to it; an
            // absent snapshot leaves it empty, and updateUI then shows the default image.
            dataList.clear();
            if (dataSnapshot.exists()) {
                // In single-venue mode the snapshot is one venue object, while in the other mode
                // each child is a venue. The contains check relies on Venue's equals, so equal
                // entries are kept only once.
                if (fromAgendaDetail) {
                    Venue data = dataSnapshot.getValue(Venue.class);
                    if (!dataList.contains(data))
                        dataList.add(data);
                } else {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Venue data = child.getValue(Venue.class);
                        if (!dataList.contains(data))
                            dataList.add(data);
                    }
                }
            }
            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // When the query is cancelled, the list keeps its current contents and is redrawn
            // unchanged.
            updateUI();
        }
    };
    /*
     * ============================================================================================
     *                                           Firebase Listeners{END}
     * ============================================================================================
     */

    /*
     * ============================================================================================
     *                                           Other Methods{BEGIN}
     * ============================================================================================
     */
    protected void updateUI() {
        // Firebase callbacks can arrive after the fragment is detached, and getActivity may then
        // return null, so updates stop here.
        if(!isAdded()) return;

        // The click listener is reattached on every update but reads eventInfo only when clicked,
        // so an event snapshot that arrives after the venues still takes effect.
        if (!fromAgendaDetail) {
            btnGoToMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing happens unless the event, its location and a non-empty address are
                    // all present.
                    if (eventInfo != null && eventInfo.location != null && !TextUtils.isEmpty(eventInfo.location.address)) {
                        // GA: Get Direction
                        AnalyticsUtils.sendEvent("get_direction", "item_name",
                                PreferencesWrapper.getEventCode(getActivity()));
                        MapUtils.launchMap(getActivity(), eventInfo.location.address);
                    }
                }
            });
        }
        DebugLog.w(this, "updateUI venues:" + (dataList != null ? dataList.size() : "NULL") + "***");
        if (dataList != null) {
            // Example: three venues show the spinner, and choosing entry 2 loads the image of
            // dataList.get(2) through onItemSelected. One venue loads its image at once and shows
            // its name as a label. No venues show the default image and hide both labels.
            if (dataList.size() > 1) {
                VenueAdapter adapter = new VenueAdapter(getActivity(), dataList);
                singleVenue.setVisibility(View.GONE);
                spinnerVenues.setOnItemSelectedListener(this);
                spinnerVenues.setAdapter(adapter);
                containerVenueLabel.setVisibility(View.VISIBLE);
            } else if (dataList.size() == 1) {
                AppUtils.applyImageCache(context, dataList.get(0).url, ivVenueMap, R.drawable.ic_image_default);

                containerVenueLabel.setVisibility(View.GONE);
                singleVenue.setVisibility(View.VISIBLE);
                singleVenue.setText(dataList.get(0).name);
            } else {
                ivVenueMap.setImageResource(R.drawable.ic_image_default);
                singleVenue.setVisibility(View.GONE);
                containerVenueLabel.setVisibility(View.GONE);
            }
        } else {
            ivVenueMap.setImageResource(R.drawable.ic_image_default);
        }
    }
    /*
     * ============================================================================================
     *                                           Other Methods{END}
     * ============================================================================================
     */

    /*
     * ============================================================================================
     *                                           OnItemSelectedListener {BEGIN}
     * ============================================================================================
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the adapter built on dataList, so it indexes the same list; a
        // venue without a URL leaves the current image unchanged.
        Venue venue = dataList.get(position);
        if (venue != null && !TextUtils.isEmpty(venue.url))
            AppUtils.applyImageCache(context, venue.url, ivVenueMap, R.drawable.ic_image_default);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /*
     * ============================================================================================
     *                                           OnItemSelectedListener {END}
     * ============================================================================================
     */
}
