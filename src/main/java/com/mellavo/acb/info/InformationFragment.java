/*
 * Builds the information menu. The INFO_NAV entries from NavigationUtils are shown in a ListView,
 * and tapping an entry launches that entry's activity with extras chosen for it. While started,
 * the fragment also listens to the event record so that the feedback, privacy policy and terms
 * URLs can come from it; the listener is removed on stop. The list is rebuilt on every start
 * without waiting for event data, so a tap before the first snapshot uses the fallback URLs or
 * shows the no-feedback toast.
 */
package com.mellavo.acb.info;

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
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.Question;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.util.NavigationUtils;
import com.mellavo.acb.util.NavigationUtils.INFO_NAV;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.BaseListAdapter;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import java.util.List;

/**
 * Information Page
 */
public class InformationFragment
        extends FirebaseFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Loaded once in onCreate and reused each time onStart rebuilds the adapter.
     */
    private List<INFO_NAV> navigationList;
    private ListView listView;
    private DatabaseReference eventDatabaseReference;
    /**
     * Stays null until a snapshot exists. onItemClick reads it for the feedback, policy and terms
     * URLs.
     */
    private Event eventInfo;
    private InfoAdapter adapter;

    /**
     * Only stores the snapshot. Nothing is redrawn, because the list items do not depend on event
     * data.
     */
    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(InformationFragment.this, "onDataChange dataSnapshotExists:" + (dataSnapshot == null ? "NULL" : dataSnapshot.toString()) + "***");

            // A nonexistent node keeps the previously loaded eventInfo.
            if (dataSnapshot.exists()) {
                eventInfo = dataSnapshot.getValue(Event.class);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On cancellation eventInfo keeps its last value, and entries that need it fall back
            // or show the toast.
            DebugLog.w(InformationFragment.this, "onCancelled databaseError:" + (databaseError == null ? "NULL" : databaseError.getDetails()) + "***");
        }
    };

    /**
     * Builds a new adapter on every start. The adapter field is what onItemClick uses to map a
     * tapped position back to its entry.
     */
    protected void updateUI() {
        adapter = new InfoAdapter(getContext(), navigationList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here, once per fragment instance and before any view exists.
        navigationList = NavigationUtils.getInfoNavigation(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_info, container, false);

        setupCustomActionBar(view, getActivity().getResources().getColor(R.color.primaryColor), false, getString(R.string.navigation_info));

        listView = (ListView) view.findViewById(R.id.listView);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // The layout includes a swipe refresh container, but pull to refresh is switched off on
        // this screen.
        swipeRefreshLayout.setEnabled(false);

        return view;
    }

    @Override
    public void onStop() {
        // Removes the listener registered in onStart so the fragment gets no callbacks while
        // stopped.
        if (eventDatabaseReference != null)
            eventDatabaseReference.removeEventListener(eventValueListener);

        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        eventDatabaseReference = Event.query(contentDatabaseReference,
                eventValueListener);

        // Requires listView, which is set in onCreateView. That holds because onCreateView runs
        // before onStart.
        updateUI();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index the adapter's items, which are navigationList in order.
        INFO_NAV selected = adapter.getItem(position);

        Intent intent = new Intent(getActivity(), selected.getClassToLaunch());

        // Every entry gets its title as the default. QUESTIONS and SURVEY overwrite it below with
        // a label from PreferencesWrapper, passing a string resource as the default.
        intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", selected.getTitleSrc());

        if (INFO_NAV.FEEDBACK == selected) {

            // Feedback needs a loaded, non-empty URL. Without one, a toast is shown and the method
            // returns before the analytics call and before any launch.
            if (eventInfo == null || TextUtils.isEmpty(eventInfo.feedbackUrl)) {
                Toast.makeText(getActivity(), "No feedback form available", Toast.LENGTH_SHORT).show();
                return;
            }

            AnalyticsUtils.sendEvent("view_feedback",
                    "item_name",
                    PreferencesWrapper.getEventCode(getActivity()));

            intent.putExtra("url", eventInfo.feedbackUrl);
        } else if (INFO_NAV.PARTNERS == selected) {
            // Partners and exhibitors get a database node path and a secondary key id, for example
            // info/partner with key partner.
            intent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/partner");
            intent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", "partner");

            AnalyticsUtils.sendEvent("view_partners",
                    "item_name",
                    PreferencesWrapper.getEventCode(getActivity()));

        } else if (INFO_NAV.EXHBITORS == selected) {
            intent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", "info/exhibitor");
            intent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", "exhibitor");

            AnalyticsUtils.sendEvent("view_exhibitors",
                    "item_name",
                    PreferencesWrapper.getEventCode(getActivity()));

        } else if (INFO_NAV.QUESTIONS == selected) {
            // Questions get their node path from Question.getNODE().
            intent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", Question.getNODE());
            intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", PreferencesWrapper.getInfoLabel(context, "info_questions_title", context.getString(R.string.navigation_questions)));

        } else if (INFO_NAV.ENGAGEMENT == selected) {
            // ENGAGEMENT is given the privacy_policy string resource as its url extra.
            intent.putExtra("url", getString(R.string.privacy_policy));

        } else if (INFO_NAV.SURVEY == selected) {
            intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", PreferencesWrapper.getInfoLabel(context, "info_survey_title", context.getString(R.string.survey)));

        } else if (INFO_NAV.POLICY == selected) {

            AnalyticsUtils.sendEvent("read_privacy_policy",
                    "item_name",
                    PreferencesWrapper.getEventCode(getActivity()));

            // The URL from the event record wins. When the record is not loaded or its URL is
            // empty, the privacy_policy string resource is used.
            if (eventInfo != null && !TextUtils.isEmpty(eventInfo.privacyPolicyUrl)) {
                intent.putExtra("url", eventInfo.privacyPolicyUrl);
            } else {
                intent.putExtra("url", getString(R.string.privacy_policy));
            }
        } else if (INFO_NAV.TERMS == selected) {

            AnalyticsUtils.sendEvent("read_terms_of_use",
                    "item_name",
                    PreferencesWrapper.getEventCode(getActivity()));

            // Same precedence as for the policy: the event record's terms URL first, otherwise the
            // terms_of_service string resource.
            if (eventInfo != null && !TextUtils.isEmpty(eventInfo.termsOfServiceUrl)) {
                intent.putExtra("url", eventInfo.termsOfServiceUrl);
            } else {
                intent.putExtra("url", getString(R.string.terms_of_service));
            }
        }

        // Every path except feedback without a URL reaches this launch. Entries with no branch
        // above carry only the title extra.
        startActivity(intent);
    }

    /**
     * Renders each INFO_NAV entry as a single text row, using its title.
     */
    private static class InfoAdapter
            extends BaseListAdapter<INFO_NAV> {

        private LayoutInflater layoutInflater;

        private InfoAdapter(Context context, List<INFO_NAV> objects) {
            super(context, objects);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Inflates a row only when there is no recycled view. The holder is stored in the
            // view's tag so recycled rows skip findViewById.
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

            private void bind(INFO_NAV infoNav) {
                tvLabel.setText(infoNav.getTitleSrc());
            }
        }
    }
}
