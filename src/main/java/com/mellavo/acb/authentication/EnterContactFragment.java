/*
 * An optional contact-details step that collects a phone number, company and position. It writes
 * them, together with the stored name, to Realm and the user's database node, then launches home.
 * While the view is built, it reads the current event's user-added-info settings once and hands
 * each of the three known features to Feature.parseFeature. Submit is enabled when any field has
 * usable input; Skip asks for confirmation and then launches home without saving. Other clicks
 * fall through to BaseAuthFragment.onClick.
 */
package com.mellavo.acb.authentication;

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
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Feature;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.resources.ButtonLightTextStates;
import com.mellavo.acb.ui.AuthInputWatcher;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.Utils;

public class EnterContactFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback, View.OnClickListener {

    private DatabaseReference userAddedInfoDatabaseReference;

    private TextInputEditText etPhone, etCompany, etPosition;

    /**
     * Replaces the main container with this step and adds it to the back stack under "profile".
     * commitAllowingStateLoss lets the transaction commit even after state was saved.
     */
    public static void createNewFragment(FragmentManager fragmentManager) {
        EnterContactFragment fragment = new EnterContactFragment();
        fragmentManager.beginTransaction().replace(R.id.main_container, fragment, "subprofile").addToBackStack("profile").commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.container_subregister, container, false);
        // These assign the inherited views, so resetForm in BaseAuthFragment can restore this
        // form.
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

        Button btnSkip = (Button) view.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(this);
        btnSkip.setTextColor(new ButtonLightTextStates(getActivity()));


        // The event code from preferences builds the event node path, e.g. code "ABC" gives
        // "GANAPP/ABC".
        String eventCode = PreferencesWrapper.getEventCode(getActivity());
        DatabaseReference eventDatabaseReference = FirebaseDatabase.getInstance().getReference("GANAPP/" + eventCode);

        // The returned reference is kept so the listener can detach itself after its first data
        // callback.
        userAddedInfoDatabaseReference = Feature.queryUserAddedInfo(eventDatabaseReference, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DebugLog.w(EnterContactFragment.this, "onDataChange userAddedInfofeatures dataSnapshot:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
                // Only the children that are present get parsed; a missing node or child is
                // skipped without any error.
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
                // The field is assigned from the return value of queryUserAddedInfo, so it can
                // still be null if this callback runs before that assignment.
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

        // Any one of these is enough: a valid phone number, a non-empty company or a non-empty
        // position. For example, an empty phone, company "Studio" and an empty position enable
        // Submit.
        boolean enableSubmit = (Utils.isContactNumberValid(phone) || !TextUtils.isEmpty(company) || !TextUtils.isEmpty(position));
        btnSubmit.setEnabled(enableSubmit);
    }

    private void updateContactDetail() {
        // Nothing happens when no user is signed in; the form stays as it is.
        final FirebaseUser firebaseUser = authUtils.getCurrentUser();
        if (firebaseUser != null) {
            UIUtils.showProgress(true, progressView, formContainer);
            btnSubmit.setEnabled(false);

            String phone = etPhone.getText().toString().trim();
            String company = etCompany.getText().toString().trim();
            String position = etPosition.getText().toString().trim();

            // The first User in Realm supplies the names kept from sign-up. The email comes from
            // the Firebase user, and the uid is stored alongside the new fields.
            User oldUserInfo = userRealm.where(User.class).findFirst();

            String firebaseUserId = firebaseUser.getUid();

            DebugLog.w(EnterContactFragment.this, "updateContactDetail firebaseUserId:" + ((firebaseUserId != null) ? firebaseUserId : "NULL") + "|currentUser:" + ((oldUserInfo != null) ? oldUserInfo.print() : "NULL") + "***");
            User user = User.updateUserLocal(getActivity(), userRealm, oldUserInfo.getFirstName(), oldUserInfo.getLastName(), firebaseUser.getEmail(), company, position, phone, firebaseUserId, null);
            User.updateUserFirebaseDb(firebaseUser, user, userDatabaseReference, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Home is launched, and then the user's events are updated; both happen only
                    // after the database write succeeds.
                    AppUtils.launchHome(getActivity());
                    AppUtils.updateUserEvents(getActivity(), authUtils);
                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The error is shown, the form is restored, and validateForm recomputes
                    // Submit, which was disabled when the update started.
                    Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    resetForm();
                    validateForm();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click, before the id is checked.
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        switch (view.getId()) {
            case R.id.btn_skip:
                String title = getString(R.string.skip_subprofile_title);
                String message = getString(R.string.skip_subprofile_message);
                String btn2Txt = getString(R.string.skip);

                UIUtils.createTwoButtonPopup(context, title, message, btn2Txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button of the popup sends the skip event and launches
                        // home; no contact data is written.
                        AnalyticsUtils.sendEvent("skip_login_contact_detail", "item_name", PreferencesWrapper.getEventCode(getActivity()));
                        AppUtils.launchHome(getActivity());
                    }
                }).show();
                break;
            case R.id.btn_submit:
                updateContactDetail();
                break;
            default:
                // Ids not handled here go to BaseAuthFragment, which handles the Google and
                // Facebook buttons and logs anything else.
                super.onClick(view);
                break;
        }

    }
}
