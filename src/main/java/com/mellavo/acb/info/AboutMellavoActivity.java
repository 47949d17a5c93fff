/*
 * Shows the ptcName, ptcDesc, ptcUrl and ptcLogoUrl fields of the current event record. The
 * activity sets up a toolbar titled from the launching intent, logs an analytics view, and hosts a
 * fragment that does the loading. While started, the fragment listens to the event record through
 * Event.query and detaches on stop. Each data change or cancellation redraws the views. A missing
 * event, or one with an empty name, closes the screen with an error toast.
 */
package com.mellavo.acb.info;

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
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

/**
 * Mellavo Information Page
 */
public class AboutMellavoActivity
        extends FirebaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);

        // The info list puts this extra on the intent; getStringExtra returns null when it is
        // absent.
        String title = this.getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");

        setupActionBar(true, title);

        AnalyticsUtils.sendEvent("view_mellavo_detail",
                "item_name",
                PreferencesWrapper.getEventCode(this));

        // Adds the fragment only on first creation. After a configuration change the fragment
        // manager restores the existing fragment instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container,
                            new AboutMellavoFragment())
                    .commit();
        }
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {

    }

    public static class AboutMellavoFragment
            extends FirebaseFragment {

        private DatabaseReference eventDatabaseReference;
        private Event event;

        private TextView tvEventName;
        private TextView tvEventDesc;
        private TextView tvEventLink;
        private ImageView ivLogo;

        /**
         * The same listener instance is registered in onStart and removed in onStop, because
         * removeEventListener needs the object that was attached.
         */
        private ValueEventListener eventValueListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A nonexistent node keeps the previous event, which is null on first load and so
                // leads to the error path in updateUI.
                if (dataSnapshot.exists()) {
                    event = dataSnapshot.getValue(Event.class);
                }

                updateUI();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // After a cancellation, event keeps whatever was last loaded, so the screen stays
                // open only if a snapshot arrived earlier.
                DebugLog.w(AboutMellavoFragment.this, "onCancelled databaseError:" + (databaseError == null ? "NULL:" : databaseError.getDetails()) + "***");

                updateUI();
            }
        };

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Reuses the event detail layout and its view ids. The fields are bound before any
            // data callback because the listener is attached only in onStart.
            View view = inflater.inflate(R.layout.detail_event, container, false);

            tvEventName = (TextView) view.findViewById(R.id.tv_name);
            tvEventDesc = (TextView) view.findViewById(R.id.tv_description);
            tvEventLink = (TextView) view.findViewById(R.id.tv_link);
            ivLogo = (ImageView) view.findViewById(R.id.iv_company);

            return view;
        }

        protected void updateUI() {
            // Validity is decided by event.name, not by the ptc fields. A record that passes this
            // check can still have an empty ptcName, which shows as blank text.
            if (event == null || TextUtils.isEmpty(event.name)) {
                Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }

            tvEventName.setText(event.ptcName);
            // A null or empty ptcDesc shows as blank text.
            tvEventDesc.setText(TextUtils.isEmpty(event.ptcDesc)
                    ? ""
                    : event.ptcDesc);

            // ptcUrl is inserted into the label_url_info format. When ptcUrl is empty the link
            // view is hidden.
            if (!TextUtils.isEmpty(event.ptcUrl)) {
                tvEventLink.setText(String.format(getString(R.string.label_url_info), event.ptcUrl));
                tvEventLink.setVisibility(View.VISIBLE);
            } else {
                tvEventLink.setVisibility(View.GONE);
            }

            // Loads ptcLogoUrl into ivLogo through AppUtils, passing default_header_banner as the
            // default image.
            AppUtils.applyImageCache(context, event.ptcLogoUrl, ivLogo, R.drawable.default_header_banner);

        }

        @Override
        public void onStart() {
            super.onStart();

            // The returned reference is kept so that onStop can detach the listener from the same
            // location.
            eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
        }

        @Override
        public void onStop() {
            // The null check covers the case where Event.query returned no reference.
            if (eventDatabaseReference != null) eventDatabaseReference.removeEventListener(eventValueListener);

            super.onStop();
        }
    }
}
