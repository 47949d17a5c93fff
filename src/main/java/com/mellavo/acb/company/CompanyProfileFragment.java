/*
 * Displays one company's profile, loaded from the database by node and key, and offers a feedback
 * page when one is set. onCreate reads the key and node from the arguments. onStart attaches a
 * value listener via Company.queryByKey, and onStop detaches it. Each delivery replaces company
 * and calls updateUI, which logs one analytics visit per fragment instance and fills the name,
 * logo, description, link and feedback button. addVisitCount wraps a callable cloud function that
 * records a visit for the current company.
 */
package com.mellavo.acb.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Company;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.ui.WebActivity;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;

import java.util.HashMap;
import java.util.Map;

public class CompanyProfileFragment extends FirebaseFragment {

    private ImageView avatar;
    private TextView tvName;
    private TextView tvDescription;
    private TextView tvLink;
    private View btnFeedback;
    private Company company;
    private String id;
    private String companyParent;
    private DatabaseReference companyDatabaseReference;

    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;
    private boolean visitRecorded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mFunctions = FirebaseFunctions.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(context);

        // With no arguments the host activity is closed, and id and companyParent stay null.
        if (args == null) {
            Toast.makeText(getActivity(), "No company profile to load", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            id = args.getString("com.mellavo.eesy.EXTRA_KEY_ID");
            companyParent = args.getString("com.mellavo.eesy.EXTRA_DB_NODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_company, container, false);
        tvDescription = (TextView) view.findViewById(R.id.tv_description);
        avatar = (ImageView) view.findViewById(R.id.iv_company);
        tvLink = (TextView) view.findViewById(R.id.tv_link);
        btnFeedback = view.findViewById(R.id.action_feedback);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The reference is kept so onStop can detach this same listener.
        companyDatabaseReference = Company.queryByKey(contentDatabaseReference, companyParent, id, companyEventListener);
    }

    private ValueEventListener companyEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                // The snapshot is mapped straight into a Company bean, unlike the list screen,
                // which uses Company.parse. A missing snapshot leaves the previous company and the
                // screen unchanged.
                company = dataSnapshot.getValue(Company.class);
                updateUI();

            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A load failure only shows a toast; the views keep whatever they last showed.
            Toast.makeText(getActivity(), "Could not load company profile", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends the company id, the company name and the stored event code to the sponsorProfileVisits
     * callable. It then maps the call's result data to a String. company must already be loaded,
     * since its fields are read right away.
     */
    private Task<String> addVisitCount() {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("sponsorID", company.id);
        data.put("sponsorName", company.name);
        data.put("eventCode", PreferencesWrapper.getEventCode(context));

        return mFunctions
                .getHttpsCallable("sponsorProfileVisits")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // getResult throws if the call failed, so a failed call makes the returned
                        // task fail as well.
                        String result = (String) task.getResult().getData();
                        return result;
                    }
                });
    }

    @Override
    public void onStop() {
        if (companyDatabaseReference != null) {
            companyDatabaseReference.removeEventListener(companyEventListener);
        }
        super.onStop();
    }

    protected void updateUI() {
        if (!isAdded()) {
            return;
        }

        if (company != null) {

            // One visit is logged per screen, on the first data delivery, so live updates to the
            // company record do not count as extra visits.
            if (!visitRecorded) {
                // The flag is a plain instance field, not saved state, so a recreated fragment
                // logs another visit.
                visitRecorded = true;
                Bundle sponsorData = new Bundle();
                sponsorData.putString("sponsor", company.name);
                // Each event carries a count of one, so any total must be summed across events.
                sponsorData.putInt("sponsorVisitCount", 1);

                mAnalytics.logEvent("sponsorVisitData", sponsorData);
            }

            AppUtils.applyImageCache(context, company.logoUrl, avatar, R.drawable.ic_image_default);
            tvName.setText(company.name);
            if (!TextUtils.isEmpty(company.description)) {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(company.description);
            } else {
                tvDescription.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(company.webUrl)) {
                tvLink.setVisibility(View.VISIBLE);
                // label_url_info is a format string, and its placeholder receives the web URL.
                tvLink.setText(String.format(getString(R.string.label_url_info), company.webUrl));
            } else {
                tvLink.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(company.feedbackUrl)) {
                btnFeedback.setVisibility(View.GONE);
            } else {
                btnFeedback.setVisibility(View.VISIBLE);
                // The listener reads company at click time, so it opens the feedback URL of the
                // most recently loaded record.
                btnFeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), WebActivity. class);
                        intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", getString(R.string.navigation_feedback));
                        intent.putExtra("url", company.feedbackUrl);
                        startActivity(intent);
                    }
                });
            }
        } else {
            // With no company held, the screen is closed instead of showing empty fields.
            getActivity().finish();
        }
    }
}
