/*
 * Optional step after sign-in that collects a phone number, company and position, saves them to
 * the local user and the Firebase user node, then opens the home screen. While the view is built,
 * it reads the event's user-added-info features once, passes any contactNumber, company or
 * jobTitle child to Feature.parseFeature, and calls PreferencesWrapper.setFirstContactDetails.
 * Submit is enabled when at least one field has usable input; Skip asks for confirmation and goes
 * home without saving. createNewFragment is the entry point that puts the screen on the back
 * stack.
 */
package com.mellavo.eesy.authentication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Feature;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.resources.ButtonLightTextStates;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.Utils;

public class EnterContactFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback, View.OnClickListener {
    private TextInputEditText etPhone;
    private TextInputEditText etCompany;
    private TextInputEditText etPosition;
    private DatabaseReference userAddedInfoDatabaseReference;

    /**
     * Replaces main_container with a new instance tagged subprofile and adds it to the back stack
     * under profile; commitAllowingStateLoss avoids an exception if state was already saved.
     */
    public static void createNewFragment(FragmentManager fragmentManager){
        EnterContactFragment fragment = new EnterContactFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment, "subprofile")
                .addToBackStack("profile")
                .commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_subregister, container, false);

        formContainer = view.findViewById(R.id.container_form);
        progressView = view.findViewById(R.id.progress);
        TextInputLayout tilPhone = (TextInputLayout) view.findViewById(R.id.input_layout_contact_number);
        etPhone = (TextInputEditText) view.findViewById(R.id.input_contact_number);
        etPhone.addTextChangedListener(new AuthInputWatcher(etPhone, tilPhone, this));

        TextInputLayout tilCompany = (TextInputLayout) view.findViewById(R.id.input_layout_company);
        etCompany = (TextInputEditText) view.findViewById(R.id.input_company);
        etCompany.addTextChangedListener(new AuthInputWatcher(etCompany, tilCompany, this));

        TextInputLayout tilPosition = (TextInputLayout) view.findViewById(R.id.input_layout_position);
        etPosition = (TextInputEditText) view.findViewById(R.id.input_position);
        etPosition.addTextChangedListener(new AuthInputWatcher(etPosition, tilPosition, this));

        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        Button skipButton = (Button) view.findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this);
        skipButton.setTextColor(new ButtonLightTextStates());

        String eventCode = PreferencesWrapper.getEventCode(getActivity());
        // The content path is built from the event code stored in preferences, so the features
        // read belong to the current event.
        DatabaseReference contentDatabaseReference = FirebaseDatabase.getInstance().getReference("GANAPP/" + eventCode);
        userAddedInfoDatabaseReference = Feature.queryUserAddedInfo(contentDatabaseReference, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DebugLog.w(EnterContactFragment.this, "onDataChange userAddedInfofeatures dataSnapshot:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.hasChild("contactNumber")) {
                        Feature.parseFeature(getActivity(), dataSnapshot.child("contactNumber"));
                    }
                    if (dataSnapshot.hasChild("company")) {
                        Feature.parseFeature(getActivity(), dataSnapshot.child("company"));
                    }
                    if (dataSnapshot.hasChild("jobTitle")) {
                        Feature.parseFeature(getActivity(), dataSnapshot.child("jobTitle"));
                    }
                }

                // The listener removes itself after the first data arrives, so later changes to
                // the node are not parsed again.
                if (userAddedInfoDatabaseReference != null) {
                    userAddedInfoDatabaseReference.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                DebugLog.w(EnterContactFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL") + "***");
            }
        });

        PreferencesWrapper.setFirstContactDetails(getActivity());

        return view;
    }

    @Override
    public void validateForm() {
        String phone = etPhone.getText().toString().trim();
        String company = etCompany.getText().toString().trim();
        String position = etPosition.getText().toString().trim();
        // Any one field is enough: a valid phone number, or non-empty company or position. For
        // example, empty phone, company "x" and empty position gives true; all three empty gives
        // false.
        boolean enableSubmit = (Utils.isContactNumberValid(phone) || !TextUtils.isEmpty(company) || !TextUtils.isEmpty(position));
        btnSubmit.setEnabled(enableSubmit);
    }

    /**
     * Saves all three fields, including empty ones, keeping the names already stored in the local
     * user and taking the email from Firebase. Returns without any change when no Firebase user is
     * signed in.
     */
    private void updateContactDetail(){
        FirebaseUser firebaseUser = authUtils.getCurrentUser();
        if(firebaseUser == null){
            return;
        }

        UIUtils.showProgress(true, progressView, formContainer);
        btnSubmit.setEnabled(false);

        final String phone = etPhone.getText().toString().trim();
        final String company = etCompany.getText().toString().trim();
        final String position = etPosition.getText().toString().trim();

        // The existing local user supplies the first and last names that are written back
        // unchanged.
        User user = userRealm.where(User.class).findFirst();
        final String firebaseUserId = firebaseUser.getUid();
        DebugLog.w(this, "updateContactDetail firebaseUserId:" + ((firebaseUserId != null) ? firebaseUserId : "NULL") + "|currentUser:" + ((user != null) ? user.print() : "NULL") + "***");
        User localUser = User.updateUserLocal(getActivity(), userRealm, user.getFirstName(), user.getLastName(), firebaseUser.getEmail(), company, position, phone, firebaseUserId, null);
        // After a successful database write the home screen opens and the user's events are
        // updated; on failure the error is shown, the form restored, and Submit checked again
        // against the current input.
        User.updateUserFirebaseDb(firebaseUser, localUser, userDatabaseReference, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                AppUtils.launchHome(getActivity());
                AppUtils.updateUserEvents(getActivity(), authUtils);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(context, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                resetForm();
                validateForm();
            }
        });
    }

    /**
     * Hides the keyboard on every click, handles Skip and Submit here, and passes all other IDs to
     * BaseAuthFragment.onClick.
     */
    @Override
    public void onClick(View view) {
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        switch(view.getId()){
            case R.id.btn_skip:
                // Skip takes effect only from the popup's confirm button, which sends an analytics
                // event with the event code and goes home without saving.
                UIUtils.createTwoButtonPopup(context, getString(R.string.skip_subprofile_title), getString(R.string.skip_subprofile_message), getString(R.string.skip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtils.sendEvent("skip_login_contact_detail", "item_name", PreferencesWrapper.getEventCode(getActivity()));
                        AppUtils.launchHome(getActivity());
                    }
                }).show();
                break;

            case R.id.btn_submit:
                updateContactDetail();
                break;

            default:
                super.onClick(view);
                break;
        }
    }
}
