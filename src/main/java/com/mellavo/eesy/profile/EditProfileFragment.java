/*
 * Lets the signed-in user edit their profile and save it locally and to the Firebase database.
 * onStart reads the stored User from userRealm into initialUser and builds deltaUser as a working
 * copy, then updateUI fills the fields and attaches an AuthInputWatcher to each. The watchers call
 * validateForm, which copies the trimmed field values into deltaUser and enables Save only when
 * they differ from initialUser and pass the name, email and phone checks. Save writes through
 * User.updateUserLocal and then User.updateUserFirebaseDb, and finishing the activity happens only
 * on success.
 */
package com.mellavo.eesy.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.Utils;

public class EditProfileFragment extends FirebaseFragment implements AuthInputWatcher.InputWatcherCallback {

    //UI components
    private View formContainer;
    private View progressView;
    private TextInputLayout tilFirstName, tilLastName, tilEmail, tilPhone, tilCompany, tilPosition;
    private TextInputEditText etFirstName, etLastName, etEmail, etPhone, etCompany, etJobTitle;

    private MenuItem menuItemSave;

    //Private variables
    private User initialUser;
    /**
     * Created once, only while null, so edits already made survive later onStart calls instead of
     * being reset from initialUser.
     */
    private User deltaUser;

    private DatabaseReference userDatabaseReference;

    /**
     * Reports unsaved changes; false whenever either user has not been loaded yet.
     */
    public boolean hasBeenEdited() {
        if ((initialUser == null) || (deltaUser == null)) {
            return false;
        }
        return !initialUser.equals(deltaUser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called, which supply the
        // Save item.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.container_profile_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        formContainer = view.findViewById(R.id.container_form);
        progressView = view.findViewById(R.id.progress);
        tilFirstName = (TextInputLayout) view.findViewById(R.id.input_layout_fname);
        etFirstName = (TextInputEditText) view.findViewById(R.id.input_fname);
        tilLastName = (TextInputLayout) view.findViewById(R.id.input_layout_lastname);
        etLastName = (TextInputEditText) view.findViewById(R.id.input_lastname);
        tilEmail = (TextInputLayout) view.findViewById(R.id.input_layout_email);
        etEmail = (TextInputEditText) view.findViewById(R.id.input_email);
        tilPhone = (TextInputLayout) view.findViewById(R.id.input_layout_contact_number);
        etPhone = (TextInputEditText) view.findViewById(R.id.input_contact_number);
        tilCompany = (TextInputLayout) view.findViewById(R.id.input_layout_company);
        etCompany = (TextInputEditText) view.findViewById(R.id.input_company);
        tilPosition = (TextInputLayout) view.findViewById(R.id.input_layout_position);
        etJobTitle = (TextInputEditText) view.findViewById(R.id.input_position);

    }

    public void updateUI(){
        // Precondition: deltaUser is non-null, which onStart ensures by calling this only when
        // initialUser exists.
        etFirstName.setText(deltaUser.getFirstName());
        etLastName.setText(deltaUser.getLastName());
        etEmail.setText(deltaUser.getEmail());
        etPhone.setText(deltaUser.getContactNumber());
        etCompany.setText(deltaUser.getCompany());
        etJobTitle.setText(deltaUser.getJobTitle());

        // Watchers are attached after the fields are filled, so filling them here does not reach
        // these new watchers.
        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));
        etFirstName.addTextChangedListener(new AuthInputWatcher(etFirstName, tilFirstName, this));
        etLastName.addTextChangedListener(new AuthInputWatcher(etLastName, tilLastName, this));
        etPhone.addTextChangedListener(new AuthInputWatcher(etPhone, tilPhone, this));
        etCompany.addTextChangedListener(new AuthInputWatcher(etCompany, tilCompany, this));
        etJobTitle.addTextChangedListener(new AuthInputWatcher(etJobTitle, tilPosition, this));
    }

    @Override
    public void onStart() {
        super.onStart();
        userDatabaseReference = firebaseDatabase.getReference(User.getUserDbNode());

        // The first User stored in userRealm is treated as the current user.
        initialUser = userRealm.where(User.class).findFirst();

        // Copies every field from initialUser, including the role, which the form never changes.
        if (deltaUser == null && initialUser != null) {
            deltaUser = new User();
            deltaUser.setData(initialUser.getFirstName(), initialUser.getLastName(), initialUser.getEmail(),
                    initialUser.getCompany(), initialUser.getJobTitle(), initialUser.getContactNumber(), initialUser.getRole());
        }

        // Without a stored, valid user the fields stay empty and no watchers are attached.
        if (initialUser != null && initialUser.isValid()) {
            updateUI();
        }
    }

    private void updateProfile() {
        //offline handling
        if(!DeviceUtils.isOnline(context)){
            Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            return;
        }

        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        formContainer.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // Save is disabled while the write is in flight, so a second tap cannot submit again.
        menuItemSave.setEnabled(false);

        // The local record keeps initialUser's user id while taking every other field from
        // deltaUser; the returned User is what gets sent to Firebase.
        User newUser = User.updateUserLocal(getActivity(), userRealm,
                deltaUser.getFirstName(), deltaUser.getLastName(), deltaUser.getEmail(), deltaUser.getCompany(),
                deltaUser.getJobTitle(), deltaUser.getContactNumber(), initialUser.getUserId(), deltaUser.getRole());

        FirebaseUser firebaseUser = authUtils.getCurrentUser();
        User.updateUserFirebaseDb(firebaseUser, newUser, userDatabaseReference, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Save is enabled again after success and after failure, so a failed remote write
                // can be retried.
                menuItemSave.setEnabled(true);
                // On success doPostEdit finishes the activity, then the user's events are
                // refreshed through AppUtils.
                doPostEdit(true);
                AppUtils.updateUserEvents(getActivity(), authUtils);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                menuItemSave.setEnabled(true);
                doPostEdit(false);
            }
        });
    }

    /**
     * Touches the UI only while the fragment is still attached, since the Firebase callback can
     * arrive after it has left. Failure restores the form and keeps the screen open.
     */
    private void doPostEdit(boolean isSuccess){
        if(isAdded()){
            if(formContainer != null && progressView != null) {
                UIUtils.hideProgress(progressView, formContainer);
            }
            if(isSuccess){
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // menuItemSave is captured here for updateProfile and validateForm, and starts disabled
        // until validation finds a valid change.
        menuItemSave = menu.findItem(R.id.action_save);
        menuItemSave.setEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The analytics event is sent before updateProfile, so it is recorded even when the
            // save stops for being offline.
            AnalyticsUtils.sendEvent(
                    "update_profile",
                    "item_name",
                    PreferencesWrapper.getEventCode(getActivity()));
            updateProfile();
            return true;
        } else {
            DebugLog.e(this, "Action not supported");
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void validateForm(){
        // Values are trimmed, so whitespace-only edits compare equal to the stored profile and are
        // checked without surrounding spaces.
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String contactNumber = etPhone.getText().toString().trim();
        String emailAddress = etEmail.getText().toString().trim();
        String company = etCompany.getText().toString().trim();
        String jobTitle = etJobTitle.getText().toString().trim();

        // The role is taken from initialUser, so it never makes deltaUser differ.
        deltaUser.setData(firstName, lastName, emailAddress, company, jobTitle, contactNumber, initialUser.getRole());

        boolean editable = !initialUser.equals(deltaUser);
        // Company and job title are not validated; only both names, the email and the contact
        // number must pass.
        boolean valid = Utils.isNameValid(firstName) && Utils.isNameValid(lastName)
                && Utils.isEmailValid(emailAddress) && Utils.isContactNumberValid(contactNumber);

        // Save is enabled only for a change that is also valid; any other state disables it.
        if (editable && valid) {
            menuItemSave.setEnabled(true);
            return;
        }
        menuItemSave.setEnabled(false);
    }


}
