/*
 * Shows one company's profile and records a visit to it. onCreate reads the company key and its
 * parent node from the arguments. onStart attaches companyEventListener through
 * Company.queryByKey, and onStop removes it. Each delivery maps the snapshot to company and calls
 * updateUI, which fills in the name, logo, description, link and feedback button, hiding the
 * optional ones when they are empty. The first delivery also calls the sponsorProfileVisits
 * callable function and logs an analytics event, guarded by visitRecorded.
 */
package com.mellavo.eesy.company;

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
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Company;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.WebActivity;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;

import java.util.HashMap;
import java.util.Map;

public class CompanyProfileFragment extends FirebaseFragment {
    private DatabaseReference companyDatabaseReference;
    private View btnFeedback;
    private Company company;
    private TextView tvName, tvDescription, tvLink;
    private ImageView avatar;
    private String id;
    private String companyParent;
    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;
    /**
     * Set on the first updateUI that has a company. It is a plain field and is not saved to
     * instance state, so a recreated fragment records the visit again.
     */
    private boolean visitRecorded;

    private ValueEventListener companyEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A snapshot that does not exist is ignored, so the screen keeps what it last showed.
            if (dataSnapshot.exists()) {
                company = dataSnapshot.getValue(Company.class);
                updateUI();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // The guard stops the toast and finish when the fragment is no longer attached;
            // otherwise a failed load closes the screen.
            if (!isAdded()) return;
            Toast.makeText(getActivity(), "No company profile to load", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        mFunctions = FirebaseFunctions.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(context);

        // Without arguments the screen closes, and id and companyParent stay null.
        if(args == null){
            Toast.makeText(getActivity(), "No company profile to load", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
           this.id =  args.getString("com.mellavo.eesy.EXTRA_KEY_ID");
           this.companyParent =  args.getString("com.mellavo.eesy.EXTRA_DB_NODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.detail_company, container, false);
        tvDescription = root.findViewById(R.id.tv_description);
        avatar = root.findViewById(R.id.iv_company);
        tvLink = root.findViewById(R.id.tv_link);
        btnFeedback = root.findViewById(R.id.action_feedback);
        tvName = root.findViewById(R.id.tv_name);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reattaches the listener and reloads the
        // profile.
        companyDatabaseReference = Company.queryByKey(contentDatabaseReference, companyParent,id, companyEventListener);
    }

    /**
     * Sends the company id, the name and the current event code to the callable function. The
     * returned task resolves to the function's data cast to String, and getResult rethrows a
     * failed call, so the task fails too. company must be non-null; updateUI checks this before
     * calling.
     */
    private Task<String> addVisitCount() {
        // Create the arguments to the callable function.
        Map<String, String> data = new HashMap<>();
        data.put("sponsorID", company.id);
        data.put("sponsorName", company.name);
        data.put("eventCode", PreferencesWrapper.getEventCode(context));
        // call the sponsorProfileVisits callable function
        return mFunctions
                .getHttpsCallable("sponsorProfileVisits")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        String result = (String) task.getResult().getData();
                        return result;
                    }
                });
    }

    @Override
    public void onStop() {
        if(companyDatabaseReference != null) {
            companyDatabaseReference.removeEventListener(companyEventListener);
        }
        super.onStop();
    }

    protected void updateUI() {
        if (!isAdded()) return;

        // The visit count and analytics event are sent once per fragment instance, on the first
        // data delivery.
        if(company != null) {
            // The flag is set before the call, so later deliveries, which come with every data
            // change while attached, do not count the visit again.
            if (!visitRecorded) {
                visitRecorded = true;
                addVisitCount();
                Bundle params = new Bundle();
                params.putString("sponsor", company.name);
                // Each event carries a count of 1, one per recorded visit.
                params.putInt("sponsorVisitCount", 1);
                mAnalytics.logEvent("sponsorVisitData", params);
            }
            AppUtils.applyImageCache(context, company.logoUrl, avatar, R.drawable.ic_image_default);
            tvName.setText(company.name);

            if(!TextUtils.isEmpty(company.description)) {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(company.description);
            } else {
                tvDescription.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(company.webUrl)) {
                tvLink.setVisibility(View.VISIBLE);
                // The label_url_info format string takes the web URL as its argument.
                tvLink.setText(String.format(getString(R.string.label_url_info), company.webUrl));
            }else{
                tvLink.setVisibility(View.GONE);
            }

            if(TextUtils.isEmpty(company.feedbackUrl)) {
                btnFeedback.setVisibility(View.GONE);
            } else {
                btnFeedback.setVisibility(View.VISIBLE);
                // The listener is replaced on each update. onClick reads the company field at
                // click time, so it opens the latest feedbackUrl.
                btnFeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent feedback = new Intent(getActivity(), WebActivity.class);
                        feedback.putExtra("title", getString(R.string.navigation_feedback));
                        feedback.putExtra("url", company.feedbackUrl);
                        startActivity(feedback);
                    }
                });
            }

        } else {
            // With no company there is nothing to show, so the host activity is closed.
            getActivity().finish();
        }
    }
}
