/*
 * Shows eight engagement counters for a chosen role as a horizontal bar chart. onCreateView fills
 * the role spinner with participant plus the stored user's roles, and sets up the chart and the
 * pull-to-refresh. onStart, a spinner selection and a refresh all go through callApi, which checks
 * the role, shows the refresh indicator, records selectedRole and asks EngagementUtils for counts.
 * The reply arrives in onTaskComplete, which hides the indicator and redraws the chart. callApi
 * casts the host activity to EngagementActivity, so the fragment must run inside one.
 */
package com.mellavo.eesy.engagement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EngagementFragment extends FirebaseFragment implements EngagementUtils.EngagementListener, AdapterView.OnItemSelectedListener{
    private SwipeRefreshLayout refreshLayout;
    private HorizontalBarChart chart;
    private Spinner spinnerVenues;

    /**
     * The last role that passed callApi's checks; onStart and pull-to-refresh reload it.
     */
    private String selectedRole = "participant";

    public static Fragment getNewInstance(Bundle bundle) {
        Fragment instance = new EngagementFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_engagement, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        spinnerVenues = (Spinner) view.findViewById(R.id.spinner_role);
        chart = (HorizontalBarChart) view.findViewById(R.id.chart);

        ArrayList<String> roles = new ArrayList<>();
        // participant always sits at spinner position 0. A user whose role list also contains
        // participant sees it listed twice.
        roles.add("participant");

        User user = userRealm.where(User.class).findFirst();
        if(user != null) {
            // The comma list is split, blank entries are skipped and each entry is trimmed so
            // that it can match callApi's exact role check.
            String[] userRoles = (user.getRole() != null)? user.getRole().trim().split(",") : new String[]{};
            for(String role : userRoles) {
                if(FormatUtility.isValidTrim(role)) {
                    roles.add(role.trim());
                }
            }
        }
        EngagementAdapter arrayList =
                new EngagementAdapter(getActivity(), roles);
        spinnerVenues.setOnItemSelectedListener(null);
        spinnerVenues.setAdapter(arrayList);
        spinnerVenues.setOnItemSelectedListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callApi(selectedRole);
            }
        });

        // Only static chart settings are made here; the bar data is set later in onTaskComplete.
        Description description = new Description();
        description. setText("Engagement Analytics");

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setDescription(description);

        chart.setDrawGridBackground(false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start loads data for the last requested role, participant until another is chosen.
        callApi(selectedRole);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void callApi(String role) {
        DebugLog.w(this, "callApi role:" + ((role != null)? role : "NULL") + "***");

        // Null or blank roles stop here without touching the refresh indicator.
        if(FormatUtility.isValidTrim(role) == false)
            return;

        // Only these four roles reach the API. Any other role from the user's list is ignored and
        // selectedRole keeps its earlier value; for example, choosing admin leaves the participant
        // data shown.
        if (!(role.contentEquals("organizer") || role.contentEquals("participant") || role.contentEquals("speaker") || role.contentEquals("sponsor")))
            return;

        // onTaskComplete turns the indicator off again.
        refreshLayout.setRefreshing(true);

        selectedRole = role;

        // participant and organizer requests send only the role. speaker and sponsor requests also
        // send the stored user's speaker id, and with no stored user no request is made.
        if(role.contentEquals("participant") || role.contentEquals("organizer")) {
            EngagementUtils.getCountApi((EngagementActivity) getActivity(), this, role);
        } else if(role.contentEquals("speaker") || role.contentEquals("sponsor")) {
            User user = userRealm.where(User.class).findFirst();
            if(user != null) {
                String speakerId = user.getSpeakerId();
                EngagementUtils.getCountApi((EngagementActivity) getActivity(), this, role, speakerId);
            }
        }
    }

    @Override
    public void onTaskComplete(String responseString) {
        // The indicator is hidden first, so any reply stops it, even one that fails to parse.
        refreshLayout.setRefreshing(false);

        try {
            if (JSONObjectWrapper.isValid(responseString)) {
                JSONObjectWrapper responseObject = new JSONObjectWrapper(responseString);
                // A reply without a result object leaves the previous chart in place.
                if (responseObject.has("result")) {
                    JSONObjectWrapper resultObject = responseObject.get("result", new JSONObjectWrapper());
                    DebugLog.w(this, "resultObject:" + ((resultObject != null) ? resultObject.toString() : "NULL") + "***");

                    // Each counter missing from result defaults to 0 and is drawn as an empty bar.
                    int camfilter = resultObject.get("camfilter", 0);
                    int contacts = resultObject.get("contacts", 0);
                    int material = resultObject.get("material", 0);
                    int pagevisit = resultObject.get("pagevisit", 0);
                    int poll = resultObject.get("poll", 0);
                    int question = resultObject.get("question", 0);
                    int rateSpeaker = resultObject.get("rateSpeaker", 0);
                    int rateSession = resultObject.get("rateSession", 0);

                    List<BarEntry> dataSet = new ArrayList<BarEntry>();

                    // The bars sit at x = 0, 3, ..., 21, three units apart, one per counter in a
                    // fixed order. For example, contacts = 5 gives a bar at x 3 with length 5.
                    dataSet.add(new BarEntry((float) 0, (float) camfilter));
                    dataSet.add(new BarEntry((float) 3, (float) contacts));
                    dataSet.add(new BarEntry((float) 6, (float) material));
                    dataSet.add(new BarEntry((float) 9, (float) pagevisit));
                    dataSet.add(new BarEntry((float) 12, (float) poll));
                    dataSet.add(new BarEntry((float) 15, (float) question));
                    dataSet.add(new BarEntry((float) 18, (float) rateSpeaker));
                    dataSet.add(new BarEntry((float) 21, (float) rateSession));

                    BarDataSet dataSetSend = new BarDataSet(dataSet, "Analytics");
                    dataSetSend.setBarBorderWidth(4);

                    BarData dataSend = new BarData(dataSetSend);

                    chart.setData(dataSend);
                    // setFitBars pads the x axis so the outer bars are drawn in full, and
                    // invalidate redraws the chart with the new data.
                    chart.setFitBars(true);
                    chart.invalidate();
                }
                DebugLog.w(this, "responseObject:" + responseObject.toString() + "***");
            }
        } catch (JSONException e) {
            // A malformed reply is reported and the chart stays as it was.
            PrintException.print(this, e);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The role is read from the adapter at the chosen position, and a null entry is ignored.
        EngagementAdapter adapter = (EngagementAdapter) parent.getAdapter();
        String role = adapter.getItem(position);
        DebugLog.w(this, "onItemSelected position:" + position + "|role:" + role  + "***");

        if(role == null)
            return;

        // Changing the role reloads the chart through callApi, which also checks the role.
        callApi(role);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
