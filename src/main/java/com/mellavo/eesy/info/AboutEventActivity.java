/*
 * Shows the current event's name, description, link and logo on a toolbar screen. The activity
 * takes its title from the EXTRA_TITLE intent extra, logs an analytics view, and adds
 * AboutEventFragment only on a fresh start, because after recreation the fragment manager restores
 * the existing fragment. The fragment subscribes to the event record through Event.query in
 * onStart and detaches in onStop, so data arrives only while it is started. Each callback stores
 * the decoded Event and calls updateUI, which either fills the views or closes the screen.
 */
package com.mellavo.eesy.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

public class AboutEventActivity extends FirebaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, title);
        AnalyticsUtils.sendEvent("view_event_detail", "item_name", PreferencesWrapper.getEventCode(this));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new AboutEventFragment())
                    .commit();
        }
    }

    @Override
    public void eventOutput(Event event) {
        // intentionally empty and left blank
    }

    /**
     * Together with the empty eventOutput, this screen leaves its data to the fragment's own
     * listener.
     */
    @Override
    public boolean listenToEvent() {
        return false;
    }

    public static class AboutEventFragment extends FirebaseFragment {

        private TextView tvEventName;
        private TextView tvEventDesc;
        private TextView tvEventLink;
        private ImageView ivLogo;
        /**
         * Last decoded event. It stays null until a snapshot that exists arrives, and a later
         * missing snapshot leaves the previous value in place.
         */
        private Event event;
        /**
         * Kept from onStart so onStop can detach the listener from the same reference.
         */
        private DatabaseReference eventDatabaseReference;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.detail_event, container, false);
            tvEventName = (TextView) view.findViewById(R.id.tv_name);
            tvEventDesc = (TextView) view.findViewById(R.id.tv_description);
            tvEventLink = (TextView) view.findViewById(R.id.tv_link);
            ivLogo = (ImageView) view.findViewById(R.id.iv_company);
            return view;
        }

        protected void updateUI() {
            // A null event or an empty name counts as invalid: a short toast is shown and the host
            // activity finishes. For example, if the first callback is onCancelled, event is still
            // null, so the screen closes.
            if (event == null || TextUtils.isEmpty(event.name)) {
                Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                tvEventName.setText(event.name);
                // A missing description becomes an empty string, which clears any earlier text.
                tvEventDesc.setText(TextUtils.isEmpty(event.description) ? "" : event.description);
                // The link line appears only when eventUrl is non-empty, formatted through
                // label_url_info. Otherwise the view is removed from layout.
                if (!TextUtils.isEmpty(event.eventUrl)) {
                    tvEventLink.setText(String.format(getString(R.string.label_url_info), event.eventUrl));
                    tvEventLink.setVisibility(View.VISIBLE);
                } else {
                    tvEventLink.setVisibility(View.GONE);
                }
                // The logo URL goes to AppUtils.applyImageCache together with
                // default_header_banner as the default image resource.
                AppUtils.applyImageCache(context, event.eventLogoUrl, ivLogo, R.drawable.default_header_banner);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
        }

        @Override
        public void onStop() {
            if (eventDatabaseReference != null) {
                // Detaching here keeps callbacks from reaching updateUI, and so from touching
                // views or finishing the activity, while the fragment is stopped.
                eventDatabaseReference.removeEventListener(eventValueListener);
            }
            super.onStop();
        }

        private ValueEventListener eventValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only an existing snapshot replaces event. updateUI still runs either way, so a
                // missing record with no earlier data closes the screen.
                if (dataSnapshot.exists()) {
                    event = dataSnapshot.getValue(Event.class);
                }
                updateUI();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                DebugLog.w(AboutEventFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL:") + "***");
                // A cancelled read still calls updateUI, so the screen shows what it already has
                // or closes if nothing was loaded.
                updateUI();
            }
        };
    }
}
