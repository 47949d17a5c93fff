/*
 * Lets the user edit their stored profile and save it first locally and then to the Firebase
 * database. onStart reads the first User from userRealm into initialUser and copies it into
 * deltaUser, the working copy. updateUI fills the fields from deltaUser and attaches watchers that
 * call validateForm on each edit. validateForm writes the trimmed text back into deltaUser and
 * enables Save only for a changed and valid form. Save runs updateProfile, which shows progress,
 * writes the local copy, sends it remotely, and closes the host activity on success or restores
 * the form on failure.
 */
package com.mellavo.acb.profile;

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
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.ui.AuthInputWatcher;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.Utils;

/**
 * Fragment to edit user profile information
 */

public class EditProfileFragment extends FirebaseFragment
        implements AuthInputWatcher.InputWatcherCallback{

    private TextInputLayout tilFirstName;
    private TextInputEditText etFirstName;
    private TextInputLayout tilLastName;
    private TextInputEditText etLastName;
    private TextInputLayout tilEmail;
    private TextInputEditText etEmail;
    private TextInputLayout tilPhone;
    private TextInputEditText etPhone;
    private TextInputLayout tilCompany;
    private TextInputEditText etCompany;
    private TextInputLayout tilPosition;
    private TextInputEditText etJobTitle;

    private DatabaseReference userDatabaseReference;
    /**
     * The stored user as read from Realm. It is the baseline that every edit is compared with.
     */
    private User initialUser;
    /**
     * A separate User that holds the form's current values. It is created only once, so edits
     * survive a stop and start of the fragment.
     */
    private User deltaUser;

    private MenuItem menuItemSave;

    private View formContainer;
    private View progressView;


    /**
     * Returns false while either user is missing, for example before onStart finds a stored user.
     * Otherwise it relies on User.equals to compare every field.
     */
    public boolean hasBeenEdited(){
        if(initialUser !=null && deltaUser!=null){
            return !initialUser.equals(deltaUser);
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu callbacks are not called, so the Save item would never
        // be found or enabled.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.container_profile_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The form and the progress view swap visibility while a save is running.
        formContainer = view.findViewById(R.id.container_form);
        progressView = view.findViewById(R.id.progress);

        tilFirstName = view.findViewById(R.id.input_layout_fname);
        etFirstName = view.findViewById(R.id.input_fname);

        tilLastName = view.findViewById(R.id.input_layout_lastname);
        etLastName = view.findViewById(R.id.input_lastname);

        tilEmail = view.findViewById(R.id.input_layout_email);
        etEmail = view.findViewById(R.id.input_email);

        tilPhone = view.findViewById(R.id.input_layout_contact_number);
        etPhone = view.findViewById(R.id.input_contact_number);

        tilCompany = view.findViewById(R.id.input_layout_company);
        etCompany = view.findViewById(R.id.input_company);

        tilPosition = view.findViewById(R.id.input_layout_position);
        etJobTitle = view.findViewById(R.id.input_position);

    }

    /**
     * Fills the fields from deltaUser, which may already hold edits from an earlier start. On the
     * first call the text is set before any watcher exists, so filling the fields does not run
     * validateForm.
     */
    public void updateUI(){
        etFirstName.setText(deltaUser.getFirstName());
        etLastName.setText(deltaUser.getLastName());
        etEmail.setText(deltaUser.getEmail());
        etPhone.setText(deltaUser.getContactNumber());
        etCompany.setText(deltaUser.getCompany());
        etJobTitle.setText(deltaUser.getJobTitle());

        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));
        etFirstName.addTextChangedListener(new AuthInputWatcher(etFirstName, tilFirstName, this));
        etLastName.addTextChangedListener(new AuthInputWatcher(etLastName, tilLastName, this));
        etPhone.addTextChangedListener(new AuthInputWatcher(etPhone, tilPhone, this));
        etCompany.addTextChangedListener(new AuthInputWatcher(etCompany, tilCompany, this));
        etJobTitle.addTextChangedListener(new AuthInputWatcher(etJobTitle, tilPosition, this));
    }

    @Override
    public void onStart(){
        super.onStart();
        // updateProfile later writes the edited user under this node.
        this.userDatabaseReference = this.firebaseDatabase.getReference(
                User.getUserDbNode());
        // findFirst gives null when no user is stored; then deltaUser stays null and the form is
        // not filled.
        initialUser = userRealm.where(User.class).findFirst();
        // deltaUser is copied from initialUser only when it does not exist yet, so a restart keeps
        // the user's edits instead of resetting them. The role is copied too, because the form has
        // no field for it.
        if(deltaUser == null && initialUser != null){
            deltaUser = new User();
            deltaUser.setData(initialUser.getFirstName(), initialUser.getLastName(),
                    initialUser.getEmail(), initialUser.getCompany(), initialUser.getJobTitle(),
                    initialUser.getContactNumber(), initialUser.getRole());
        }
        // isValid is checked because a Realm object can be deleted after it was read; the fields
        // are filled only from a live record.
        if(initialUser != null && initialUser.isValid()){
            updateUI();
        }


    }

    private void updateProfile(){
        // When offline, only a toast is shown. The form stays visible and Save keeps its state.
        if(!DeviceUtils.isOnline(context)){
            Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            return;
        }

        // The keyboard is hidden for whichever view holds focus, before the form is replaced by
        // the progress view.
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        formContainer.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // Save stays disabled during the request; it is re-enabled when the request completes.
        menuItemSave.setEnabled(false);

        //Update locally
        User modifiedUserLocal = User.updateUserLocal(getActivity(), userRealm,
                deltaUser.getFirstName(), deltaUser.getLastName(), deltaUser.getEmail(), deltaUser.getCompany(),
                deltaUser.getJobTitle(), deltaUser.getContactNumber(), initialUser.getUserId(), deltaUser.getRole());

        //Update remotely
        FirebaseUser fbUser = this.authUtils.getCurrentUser();
        // The object sent to Firebase is the one returned by the local update. The user id comes
        // from initialUser because setData on deltaUser never sets an id.
        User.updateUserFirebaseDb(fbUser, modifiedUserLocal, this.userDatabaseReference,
                new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // On success Save is enabled again, the host activity is closed, and then
                        // the user's events are updated.
                        menuItemSave.setEnabled(true);
                        doPostEdit(true);
                        AppUtils.updateUserEvents(getActivity(), authUtils);
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the screen stays open with the form restored, so the user can
                        // retry. The exception's message is shown, or the network error text when
                        // it has none. isAdded is checked first because the fragment may be
                        // detached by the time the callback runs.
                        menuItemSave.setEnabled(true);
                        doPostEdit(false);
                        if(isAdded()){
                            String message = e.getLocalizedMessage() != null ?
                                    e.getLocalizedMessage() : getString(R.string.error_network_desc);
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Returns at once if the fragment is no longer attached, since both getActivity and the views
     * depend on it. doExit true also finishes the host activity.
     */
    private void doPostEdit(boolean doExit){
        if(!isAdded()){
            return;
        }

        if(formContainer != null && progressView!=null){
            UIUtils.hideProgress(progressView, formContainer);
        }

        if(doExit) {
            getActivity().finish();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared, Save starts disabled and stays so until validateForm
        // finds a valid change. The item is also kept in a field so validateForm and updateProfile
        // can toggle it.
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
        // Save logs an analytics event and then runs updateProfile. Any other item is logged as
        // unsupported and handed to the base class.
        switch (item.getItemId()){
            case R.id.action_save:
                AnalyticsUtils.sendEvent("update_profile", "item_name",
                        PreferencesWrapper.getEventCode(getActivity()));
                updateProfile();
                return true;
            default:
                DebugLog.e(EditProfileFragment.this, "Action not supported");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void validateForm() {
        // Text is trimmed, so spaces added around a value do not count as an edit and are never
        // saved.
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String contactNumber = etPhone.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String company = etCompany.getText().toString().trim();
        String jobTitle = etJobTitle.getText().toString().trim();

        // The role is always taken from initialUser, so it cannot change through this form.
        deltaUser.setData(firstName, lastName, email, company, jobTitle, contactNumber,
                initialUser.getRole());
        boolean isValid = true;

        // Save stays off for an unchanged form. For example, changing a name and then typing the
        // old name back makes deltaUser equal initialUser again and disables Save. A changed form
        // needs valid names, email and contact number; company and job title are not checked.
        if(initialUser.equals(deltaUser)){
            //No change
            isValid = false;
        }else{
            isValid = Utils.isNameValid(firstName) && Utils.isNameValid(lastName) &&
                    Utils.isEmailValid(email) && Utils.isContactNumberValid(contactNumber);
        }

        menuItemSave.setEnabled(isValid);
    }
}
