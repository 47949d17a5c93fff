/*
 * Base fragment that, on attach, copies the host activity's Realms and auth helper plus the
 * app-wide Firebase handles into public fields for subclasses.
 */
package com.mellavo.acb.ui;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.acb.MainApp;
import com.mellavo.eesylib.ui.BaseFragment;
import com.mellavo.eesylib.util.AuthUtils;

import io.realm.Realm;

public abstract class FirebaseFragment extends BaseFragment {

	public Context context;
	public Realm defaultRealm;
	public Realm userRealm;
	public AuthUtils authUtils;
	public FirebaseDatabase firebaseDatabase;
	public DatabaseReference contentDatabaseReference;
	public FirebaseRemoteConfig firebaseRemoteConfig;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		MainApp mainApp = (MainApp) getActivity().getApplicationContext();
		firebaseRemoteConfig = mainApp.getFirebaseRemoteConfig();

		firebaseDatabase = MainApp.getFirebaseDatabase();
		contentDatabaseReference = MainApp.getContentDatabaseReference();
		// The host must be a FirebaseActivity or these casts throw; the Realms belong to the
		// activity, which closes them in onDestroy.
		defaultRealm = ((FirebaseActivity)getActivity()).getDefaultRealm();
		userRealm = ((FirebaseActivity)getActivity()).getUserRealm();
		authUtils = ((FirebaseActivity)getActivity()).getAuthUtils();
		this.context = context;
	}

	public String getFirebaseUserId() {
		// Returns null when no user is signed in; onAttach must have run first so that authUtils
		// is set.
		return authUtils.getCurrentUser() != null ? authUtils.getCurrentUser().getUid(): null;
	}
}
