/*
 * Shows the Mellavo company details, its name, description, link and logo, using fields read
 * from the same event record. The activity sets its title from the EXTRA_TITLE extra, logs an
 * analytics view and adds AboutMellavoFragment only when there is no saved state, since the
 * fragment manager restores it otherwise. The fragment attaches a listener through Event.query in
 * onStart and removes it in onStop. Every callback ends in updateUI, which fills the views or
 * closes the screen.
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

public class AboutMellavoActivity extends FirebaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, title);
        AnalyticsUtils.sendEvent("view_mellavo_detail", "item_name", PreferencesWrapper.getEventCode(this));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new AboutMellavoFragment())
                    .commit();
        }
    }

    @Override
    public void eventOutput(Event event) {
        // intentionally empty and left blank
    }

    /**
     * With eventOutput empty, this screen relies on the fragment's listener rather than the
     * activity for data.
     */
    @Override
    public boolean listenToEvent() {
        return false;
    }

    public static class AboutMellavoFragment extends FirebaseFragment {

        private TextView tvEventName;
        private TextView tvEventDesc;
        private TextView tvEventLink;
        private ImageView ivLogo;
        /**
         * Holds the last decoded record. It is null until an existing snapshot arrives and is not
         * cleared by a later missing one.
         */
        private Event event;
        /**
         * Stored so onStop removes the listener from the reference it was added to.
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
            // The check uses the event's name, while the views below show the ptc fields. A null
            // event or empty name gives a toast and finishes the activity.
            if (event == null || TextUtils.isEmpty(event.name)) {
                Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                tvEventName.setText(event.ptcName);
                // An empty ptcDesc is shown as an empty string rather than left at its old text.
                tvEventDesc.setText(TextUtils.isEmpty(event.ptcDesc) ? "" : event.ptcDesc);
                // The link line is filled through label_url_info only when ptcUrl has text.
                // Otherwise the view is set to GONE.
                if (!TextUtils.isEmpty(event.ptcUrl)) {
                    tvEventLink.setText(String.format(getString(R.string.label_url_info), event.ptcUrl));
                    tvEventLink.setVisibility(View.VISIBLE);
                } else {
                    tvEventLink.setVisibility(View.GONE);
                }
                // Loads ptcLogoUrl into ivLogo, passing default_header_banner as the default
                // resource.
                AppUtils.applyImageCache(context, event.ptcLogoUrl, ivLogo, R.drawable.default_header_banner);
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
                // Removing the listener here stops late callbacks from updating views or finishing
                // the activity while stopped.
                eventDatabaseReference.removeEventListener(eventValueListener);
            }
            super.onStop();
        }

        private ValueEventListener eventValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A non-existent snapshot keeps the earlier event. With none loaded yet, updateUI
                // then closes the screen.
                if (dataSnapshot.exists()) {
                    event = dataSnapshot.getValue(Event.class);
                }
                updateUI();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                DebugLog.w(AboutMellavoFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL:") + "***");
                // Even a cancelled read reaches updateUI, so with no data the screen closes after
                // the toast.
                updateUI();
            }
        };
    }
}
