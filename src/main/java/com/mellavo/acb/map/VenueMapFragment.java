/*
 * Shows venue map images for the current event and, in list mode, a button that opens the event's
 * address in an external map. onCreate reads an optional venue-id argument, and its presence
 * selects single-venue mode. onStart attaches two Firebase value listeners, one for the event
 * record and one for the venues, and onStop removes them. The venue listener rebuilds dataList and
 * calls updateUI, which shows a spinner, a single label or a default image according to the list's
 * size. Choosing a venue in the spinner loads that venue's image. The event listener only stores
 * eventInfo for the map button.
 */
package com.mellavo.acb.map;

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
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.Venue;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class VenueMapFragment extends FirebaseFragment
    implements AdapterView.OnItemSelectedListener {

    private View containerVenueLabel;
    private TextView singleVenue;
    private Spinner spinnerVenues;

    private Button btnGoToMap;
    private PhotoView ivVenueMap;

    private DatabaseReference eventDatabaseReference;
    private DatabaseReference venueDatabaseReference;

    private String venueId;

    /**
     * True only when the arguments hold the venue-id key. It hides the spinner row and the map
     * button, uses a plain action bar, and makes the venue listener read one node instead of a
     * list.
     */
    private boolean fromAgendaDetail;

    /**
     * Filled only by venueValueListener and read by updateUI and onItemSelected. It is cleared and
     * refilled but never reassigned.
     */
    private List<Venue> dataList = new ArrayList<>();

    /**
     * Stays null until an event snapshot exists, which is why the map button checks it before use.
     */
    private Event eventInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.sendEvent("view_venue_map", "item_name", PreferencesWrapper.getEventCode(getActivity()));

        if (getArguments() != null) {
            // The mode follows from the key being present, not from its value, so a null value
            // still sets single-venue mode with venueId null.
            if (getArguments().containsKey("com.mellavo.eesy.EXTRA_VENUE_ID")) {
                venueId = getArguments().getString("com.mellavo.eesy.EXTRA_VENUE_ID");
                fromAgendaDetail = true;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_event_map, container, false);

        btnGoToMap = (Button) rootView.findViewById(R.id.action_goto_map);
        ivVenueMap = (PhotoView) rootView.findViewById(R.id.image_map);
        ivVenueMap.setZoomable(true);

        containerVenueLabel = rootView.findViewById(R.id.container_spinner);
        spinnerVenues = (Spinner) rootView.findViewById(R.id.sp_venue);
        singleVenue = (TextView) rootView.findViewById(R.id.tv_single_venue);

        if (fromAgendaDetail) {
            containerVenueLabel.setVisibility(View.GONE);
            btnGoToMap.setVisibility(View.GONE);

            setupActionBar(rootView, getActivity().getResources().getColor(R.color.primaryColor), true, getString(R.string.navigation_venue_map));
        } else {
            setupCustomActionBar(rootView, getActivity().getResources().getColor(R.color.primaryColor), false, getString(R.string.navigation_map));
        }

        AppUtils.applyDrawableBackground(getActivity(), btnGoToMap.getBackground());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The returned references are kept so that onStop can detach the same listeners. venueId
        // stays null outside single-venue mode.
        eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
        venueDatabaseReference = Venue.query(contentDatabaseReference, venueId, venueValueListener);
    }

    @Override
    public void onStop() {
        // Detaching on stop means no snapshot arrives while the fragment is stopped; onStart
        // attaches the listeners again.
        if (eventDatabaseReference != null)
            eventDatabaseReference.removeEventListener(eventValueListener);

        if (venueDatabaseReference != null)
            venueDatabaseReference.removeEventListener(venueValueListener);

        super.onStop();
    }

    protected void updateUI() {
        // Snapshots can arrive after the fragment is detached, when getActivity is null, so views
        // are updated only while the fragment is added.
        if (isAdded()) {

            if (!fromAgendaDetail) {
                // The click listener is set again on every update. A click does nothing until an
                // event snapshot with a non-empty address has arrived.
                btnGoToMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventInfo != null && eventInfo.location != null && !TextUtils.isEmpty(eventInfo.location.address)) {
                            AnalyticsUtils.sendEvent("get_direction", "item_name", PreferencesWrapper.getEventCode(getActivity()));
                            MapUtils.launchMap(getActivity(), eventInfo.location.address);
                        }
                    }
                });
            }

            DebugLog.w(this, "updateUI venues:" + (dataList != null ? dataList.size() : "NULL") + "***");

            if (dataList != null) {
                // With three venues, the spinner gets an adapter and the image is left to
                // onItemSelected. With one venue, its image and name are shown directly. With
                // none, the default image shows and both labels are hidden.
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
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes dataList, the same list the spinner adapter was built from.
        Venue venue = dataList.get(position);

        // A venue with an empty url keeps whatever image is already shown.
        if (venue != null && !TextUtils.isEmpty(venue.url)) {
            AppUtils.applyImageCache(context, venue.url, ivVenueMap, R.drawable.ic_image_default);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A missing node leaves the previous eventInfo in place.
            if (dataSnapshot.exists()) {
                eventInfo = dataSnapshot.getValue(Event.class);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    private ValueEventListener venueValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(VenueMapFragment.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

            // The list is cleared first so that each snapshot replaces, rather than adds to, the
            // venues already shown.
            dataList.clear();
            if (dataSnapshot.exists()) {
                if (fromAgendaDetail) {
                    // a single venue node was queried by id
                    Venue venue = dataSnapshot.getValue(Venue.class);
                    // A venue is skipped when one equal to it under Venue.equals is already in the
                    // list.
                    if (!dataList.contains(venue)) {
                        dataList.add(venue);
                    }
                } else {
                    // In list mode every child node is one venue, and the list keeps the
                    // snapshot's order.
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        Venue venue = dsp.getValue(Venue.class);
                        if (!dataList.contains(venue)) {
                            dataList.add(venue);
                        }
                    }
                }
            }

            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On cancellation the list is left as last loaded, and the UI is redrawn from it.
            updateUI();
        }
    };

}
