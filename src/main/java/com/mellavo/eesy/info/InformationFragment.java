/*
 * Builds the Info tab: a list of navigation entries from NavigationUtils, each of which launches
 * another screen. The list is built in updateUI right from onStart without waiting for data.
 * Alongside it, Event.query attaches a listener whose only job is to cache the event record in
 * eventInfo. onItemClick reads that cache at click time, so a click before data arrives falls back
 * to resource strings or, for feedback, shows a toast and launches nothing. The listener is
 * removed in onStop.
 */
package com.mellavo.eesy.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Question;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.NavigationUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.BaseListAdapter;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import java.util.List;

public class InformationFragment extends FirebaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private InfoAdapter adapter;
    private Event eventInfo;
    /**
     * Computed once in onCreate and reused each time updateUI builds a new adapter.
     */
    private List<NavigationUtils.INFO_NAV> navigationList;
    private DatabaseReference eventDatabaseReference;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationList = NavigationUtils.getInfoNavigation(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_info, container, false);
        int colorId = getActivity().getResources().getColor(R.color.primaryColor);
        setupCustomActionBar(view, colorId, false, getString(R.string.navigation_info));
        listView = (ListView) view.findViewById(R.id.listView);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // The layout includes a refresh container, but the pull gesture is turned off.
        swipeRefreshLayout.setEnabled(false);
        return view;
    }

    @Override
    public void onStop() {
        if (eventDatabaseReference != null) {
            eventDatabaseReference.removeEventListener(eventValueListener);
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
        // The list does not depend on eventInfo, so it is shown at once instead of in the
        // listener.
        updateUI();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavigationUtils.INFO_NAV navInfo = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), navInfo.getClassToLaunch());
        // Default title for every entry. QUESTIONS and SURVEY later put the same key again, and
        // the later value replaces this one.
        intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", navInfo.getTitleSrc());

        // Feedback requires a loaded feedbackUrl. Without it the user gets a toast and the method
        // returns before logging or launching.
        if (NavigationUtils.INFO_NAV.FEEDBACK == navInfo) {
            if (eventInfo == null || TextUtils.isEmpty(eventInfo.feedbackUrl)) {
                Toast.makeText(getActivity(), "No feedback form available", Toast.LENGTH_SHORT).show();
                return;
            } else {
                AnalyticsUtils.sendEvent("view_feedback", "item_name", PreferencesWrapper.getEventCode(getActivity()));
                intent.putExtra("url", eventInfo.feedbackUrl);
            }
        } else if (NavigationUtils.INFO_NAV.PARTNERS == navInfo) {
            // Partners and exhibitors share one target screen and differ only in the database node
            // path and secondary key passed to it.
            intent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/partner");
            intent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", "partner");
            AnalyticsUtils.sendEvent("view_partners", "item_name", PreferencesWrapper.getEventCode(getActivity()));

        } else if (NavigationUtils.INFO_NAV.EXHBITORS == navInfo) {
            intent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/exhibitor");
            intent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", "exhibitor");
            AnalyticsUtils.sendEvent("view_exhibitors", "item_name", PreferencesWrapper.getEventCode(getActivity()));

        } else if (NavigationUtils.INFO_NAV.QUESTIONS == navInfo) {
            intent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", Question.getNODE());
            // The title comes from PreferencesWrapper.getInfoLabel under its key, with the
            // navigation_questions string passed as the default.
            intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", PreferencesWrapper.getInfoLabel(context, "info_questions_title", context.getString(R.string.navigation_questions)));

        } else if (NavigationUtils.INFO_NAV.ENGAGEMENT == navInfo) {
            // This entry always opens the privacy_policy resource URL and never reads eventInfo.
            intent.putExtra("url", getString(R.string.privacy_policy));

        } else if (NavigationUtils.INFO_NAV.SURVEY == navInfo) {
            intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", PreferencesWrapper.getInfoLabel(context, "info_survey_title", context.getString(R.string.survey)));

        } else if (NavigationUtils.INFO_NAV.POLICY == navInfo) {
            // The analytics event is sent before the URL is chosen, so it is logged whichever URL
            // opens.
            AnalyticsUtils.sendEvent("read_privacy_policy", "item_name", PreferencesWrapper.getEventCode(getActivity()));
            // The event's own policy URL wins when loaded and non-empty. Otherwise the bundled
            // resource URL is used.
            if (eventInfo != null && !TextUtils.isEmpty(eventInfo.privacyPolicyUrl)) {
                intent.putExtra("url", eventInfo.privacyPolicyUrl);
            } else {
                intent.putExtra("url", getString(R.string.privacy_policy));
            }

        } else if (NavigationUtils.INFO_NAV.TERMS == navInfo) {
            AnalyticsUtils.sendEvent("read_terms_of_use", "item_name", PreferencesWrapper.getEventCode(getActivity()));
            // Same preference order as the policy entry: the event's termsOfServiceUrl first, then
            // the terms_of_service resource.
            if (eventInfo != null && !TextUtils.isEmpty(eventInfo.termsOfServiceUrl)) {
                intent.putExtra("url", eventInfo.termsOfServiceUrl);
            } else {
                intent.putExtra("url", getString(R.string.terms_of_service));
            }
        }
        startActivity(intent);
    }

    protected void updateUI() {
        // A fresh adapter is made on every call, which means on each onStart, and it rebinds the
        // click listener.
        adapter = new InfoAdapter(getContext(), navigationList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(InformationFragment.this, "onDataChange dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
            // Only an existing snapshot overwrites the cache. A missing one keeps whatever was
            // loaded before, possibly null.
            if (dataSnapshot.exists()) {
                eventInfo = dataSnapshot.getValue(Event.class);
            }
            //no need to update UI here
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A cancelled read leaves eventInfo as it was, so clicks keep using earlier data or
            // the fallbacks.
            DebugLog.w(InformationFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL") + "***");
        }
    };

    /**
     * Renders each navigation entry as a single text row, using the system inflater taken from the
     * context passed in.
     */
    private static class InfoAdapter extends BaseListAdapter<NavigationUtils.INFO_NAV> {

        private LayoutInflater layoutInflater;

        private InfoAdapter(Context context, List<NavigationUtils.INFO_NAV> objects) {
            super(context, objects);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated and tagged with a holder. Recycled rows reuse the holder from
            // their tag, which skips the findViewById lookup.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_single_text, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.bind(getItem(position));
            return convertView;
        }

        private static class ViewHolder {

            private TextView tvLabel;

            public ViewHolder(View convertView) {
                tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            }

            private void bind(NavigationUtils.INFO_NAV data) {
                // The row text is the entry's getTitleSrc value, the same value sent as
                // EXTRA_TITLE on click.
                tvLabel.setText(data.getTitleSrc());
            }
        }
    }
}
