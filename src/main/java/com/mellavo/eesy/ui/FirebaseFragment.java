/*
 * Base fragment that copies the Realms, Firebase handles and auth helper its subclasses use from
 * the host activity and the application. The host must be a FirebaseActivity, or the casts in
 * onAttach throw ClassCastException. The Realms stay owned by the activity, which closes them in
 * its onDestroy.
 */
package com.mellavo.eesy.ui;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesylib.ui.BaseFragment;
import com.mellavo.eesylib.util.AuthUtils;

import io.realm.Realm;

public abstract class FirebaseFragment extends BaseFragment {

    public Realm defaultRealm, userRealm;
    public FirebaseRemoteConfig firebaseRemoteConfig;
    public DatabaseReference contentDatabaseReference;
    public FirebaseDatabase firebaseDatabase;
    public Context context;
    public AuthUtils authUtils;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These fields are filled in onAttach, so they are null before the fragment is attached.
        MainApp app = (MainApp) getActivity().getApplicationContext();
        firebaseRemoteConfig = app.getFirebaseRemoteConfig();
        firebaseDatabase = MainApp.getFirebaseDatabase();
        contentDatabaseReference = MainApp.getContentDatabaseReference();
        defaultRealm = ((FirebaseActivity) getActivity()).getDefaultRealm();
        userRealm = ((FirebaseActivity) getActivity()).getUserRealm();
        authUtils = ((FirebaseActivity) getActivity()).getAuthUtils();
        this.context = context;
    }

    /**
     * Returns null when no Firebase user is signed in.
     */
    public String getFirebaseUserId() {
        return authUtils.getCurrentUser() != null ? authUtils.getCurrentUser().getUid() : null;
    }
}
