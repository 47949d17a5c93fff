/*
 * Shows the details of the current event. The activity sets up a toolbar layout titled from the
 * launching intent, logs an analytics view, and hosts a fragment that does the loading. While
 * started, the fragment listens to the event record through Event.query and removes that listener
 * on stop. Every data change or cancellation re-renders the views. A missing event, or one with an
 * empty name, closes the screen with a short error toast instead.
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
 * Event Information Page
 */
public class AboutEventActivity
        extends FirebaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);

        // The info list puts this extra on the intent; getStringExtra returns null when it is
        // absent.
        String title = this.getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");

        setupActionBar(true, title);

        AnalyticsUtils.sendEvent("view_event_detail",
                "item_name",
                PreferencesWrapper.getEventCode(this));

        // Adds the fragment only on first creation. After a configuration change the fragment
        // manager restores the existing fragment, so replacing it again would throw away that
        // restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container,
                            new AboutEventFragment())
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

    public static class AboutEventFragment
            extends FirebaseFragment {

        private DatabaseReference eventDatabaseReference;
        private Event event;

        private TextView tvEventName;
        private TextView tvEventDesc;
        private TextView tvEventLink;
        private ImageView ivLogo;

        /**
         * One listener instance is used both to attach in onStart and to detach in onStop, because
         * removeEventListener must receive the same object that was registered.
         */
        private ValueEventListener eventValueListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node does not exist, event keeps its previous value. That value is null
                // on the first load, so updateUI then shows the error and finishes.
                if (dataSnapshot.exists()) {
                    event = dataSnapshot.getValue(Event.class);
                }

                updateUI();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancellation leaves event unchanged, so the screen still renders if an earlier
                // snapshot loaded one and closes otherwise.
                DebugLog.w(AboutEventFragment.this, "onCancelled databaseError:" + (databaseError == null ? "NULL:" : databaseError.getDetails()) + "***");

                updateUI();
            }
        };

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The views are cached in fields for updateUI. They are bound before any data callback
            // because the listener is only attached in onStart, which runs after onCreateView.
            View view = inflater.inflate(R.layout.detail_event, container, false);

            tvEventName = (TextView) view.findViewById(R.id.tv_name);
            tvEventDesc = (TextView) view.findViewById(R.id.tv_description);
            tvEventLink = (TextView) view.findViewById(R.id.tv_link);
            ivLogo = (ImageView) view.findViewById(R.id.iv_company);

            return view;
        }

        protected void updateUI() {
            // A record without a name counts as invalid data. The toast is shown first and then
            // the hosting activity finishes, so nothing below runs.
            if (event == null || TextUtils.isEmpty(event.name)) {
                Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }

            tvEventName.setText(event.name);
            // A null or empty description shows as blank text.
            tvEventDesc.setText(TextUtils.isEmpty(event.description)
                    ? ""
                    : event.description);

            // The URL is inserted into the label_url_info format. With no URL the link row is
            // hidden.
            if (!TextUtils.isEmpty(event.eventUrl)) {
                tvEventLink.setText(String.format(getString(R.string.label_url_info), event.eventUrl));
                tvEventLink.setVisibility(View.VISIBLE);
            } else {
                tvEventLink.setVisibility(View.GONE);
            }

            // Loads the logo into ivLogo through AppUtils, passing default_header_banner as the
            // default image.
            AppUtils.applyImageCache(context, event.eventLogoUrl, ivLogo, R.drawable.default_header_banner);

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
