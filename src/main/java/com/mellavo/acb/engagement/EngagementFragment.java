/*
 * Shows engagement counts for one role as a horizontal bar chart. The role spinner,
 * swipe-to-refresh and onStart all go through callApi, which checks the role, stores it in
 * selectedRole and asks EngagementUtils for counts. EngagementUtils answers through
 * onTaskComplete, which stops the refresh indicator and redraws the chart from the JSON result.
 * The first User in userRealm supplies the extra roles and, for speaker and sponsor, the id sent
 * with the request.
 */
package com.mellavo.acb.engagement;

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
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.util.EngagementUtils;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EngagementFragment extends FirebaseFragment implements EngagementUtils.EngagementListener
        , AdapterView.OnItemSelectedListener {
    private SwipeRefreshLayout refreshLayout;
    private Spinner spinnerVenues;
    private HorizontalBarChart chart;

    /**
     * Last role passed to callApi that got past its check; onStart and pull-to-refresh reuse it,
     * and it starts as participant.
     */
    private String selectedRole = "participant";

    public static Fragment getNewInstance(Bundle extras) {
        FirebaseFragment fragment = new EngagementFragment();
        fragment.setArguments(extras);
        return fragment;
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

        // Participant always comes first, followed by the user's comma-separated roles. For
        // example, the role string "organizer, sponsor" splits into "organizer" and " sponsor",
        // and after trimming the list is participant, organizer, sponsor.
        ArrayList<String> roleList = new ArrayList<>();
        roleList.add("participant");
        User user = userRealm.where(User.class).findFirst();
        if (user != null) {
            String role = user.getRole();
            String[] roleArray = (role != null) ? role.trim().split(",") : new String[]{};
            for (String someRole : roleArray) {
                if (FormatUtility.isValidTrim(someRole)) {
                    roleList.add(someRole.trim());
                }
            }
        }
        EngagementAdapter adapter = new EngagementAdapter(getActivity(), roleList);
        spinnerVenues.setOnItemSelectedListener(null);
        spinnerVenues.setAdapter(adapter);
        spinnerVenues.setOnItemSelectedListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callApi(selectedRole);
            }
        });

        Description description = new Description();
        description.setText("Engagement Analytics");
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setDescription(description);
        chart.setDrawGridBackground(false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the last requested role, participant until another is chosen.
        callApi(selectedRole);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only the four roles checked below lead to a request. A blank or other value returns before
     * the refresh indicator starts and leaves selectedRole unchanged, so a user role outside these
     * four appears in the spinner but fetches nothing.
     */
    private void callApi(String apiType) {
        DebugLog.w(this,
                "callApi role:" + ((apiType != null) ? apiType : "NULL") +
                        "***"
        );
        if (!FormatUtility.isValidTrim(apiType)) {
            return;
        }
        // contentEquals compares the full text and its case, so "Speaker" is rejected.
        if (!apiType.contentEquals("organizer") &&
                !apiType.contentEquals("participant") &&
                !apiType.contentEquals("speaker") &&
                !apiType.contentEquals("sponsor")
                ) {
            return;
        }
        refreshLayout.setRefreshing(true);
        selectedRole = apiType;
        // Participant and organizer counts are requested by role alone, while speaker and sponsor
        // requests also carry the user's speaker id. Without a stored user, no speaker or sponsor
        // request is sent.
        if (apiType.contentEquals("participant") ||
                apiType.contentEquals("organizer")) {
            EngagementUtils.getCountApi((BaseActivity) getActivity(), EngagementFragment.this, apiType);
        } else if (apiType.contentEquals("speaker") ||
                apiType.contentEquals("sponsor")) {
            User user = userRealm.where(User.class).findFirst();
            if (user != null) {
                String id = user.getSpeakerId();
                EngagementUtils.getCountApi((BaseActivity) getActivity(), EngagementFragment.this, apiType, id);
            }
        }
    }

    @Override
    public void onTaskComplete(String apiResponse) {
        // Clearing the indicator first stops it even when the response is invalid or parsing
        // throws.
        refreshLayout.setRefreshing(false);
        try {
            if (JSONObjectWrapper.isValid(apiResponse)) {
                JSONObjectWrapper responseObject = new JSONObjectWrapper(apiResponse);
                if (responseObject.has("result")) {
                    JSONObjectWrapper resultObject = responseObject.get("result", new JSONObjectWrapper());
                    DebugLog.w(this,
                            "resultObject:" + ((resultObject != null) ? resultObject.toString() : "NULL") +
                                    "***"
                    );
                    // Each count is read with 0 as its fallback value.
                    int camfilter = resultObject.get("camfilter", 0);
                    int contacts = resultObject.get("contacts", 0);
                    int material = resultObject.get("material", 0);
                    int pagevisit = resultObject.get("pagevisit", 0);
                    int poll = resultObject.get("poll", 0);
                    int question = resultObject.get("question", 0);
                    int rateSpeaker = resultObject.get("rateSpeaker", 0);
                    int rateSession = resultObject.get("rateSession", 0);

                    // The eight bars sit three x units apart in a fixed order, from camfilter at 0
                    // to rateSession at 21. setFitBars then pads the axis so the outer bars are
                    // fully shown.
                    List<BarEntry> entries = new ArrayList<>();
                    entries.add(new BarEntry(0f, camfilter));
                    entries.add(new BarEntry(3f, contacts));
                    entries.add(new BarEntry(6f, material));
                    entries.add(new BarEntry(9f, pagevisit));
                    entries.add(new BarEntry(12f, poll));
                    entries.add(new BarEntry(15f, question));
                    entries.add(new BarEntry(18f, rateSpeaker));
                    entries.add(new BarEntry(21f, rateSession));

                    BarDataSet barDataSet = new BarDataSet(entries, "Analytics");
                    barDataSet.setBarBorderWidth(4f);
                    BarData data = new BarData(barDataSet);
                    chart.setData(data);
                    chart.setFitBars(true);
                    chart.invalidate();
                }

                // The full response is logged whether or not it contained a result.
                DebugLog.w(this,
                        "responseObject:" + responseObject.toString() +
                                "***"
                );
            }
        } catch (JSONException e) {
            // A parse error is only reported, and the chart keeps its previous data.
            PrintException.print(this, e);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored; any other role still has to pass the check in callApi before a
        // request is made.
        EngagementAdapter adapter = (EngagementAdapter) parent.getAdapter();
        String role = adapter.getItem(position);
        DebugLog.w(this, "onItemSelected position:" + position + "|role:" + role + "***");
        if (role == null) {
            return;
        }

        callApi(role);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
