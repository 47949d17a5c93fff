/*
 * Hosts the settings screen: the activity sets up a toolbar layout and places a preference
 * fragment in its main container, and the fragment reacts to preference changes and clicks. The
 * fragment registers as a shared-preference listener in its onCreate and unregisters in onDestroy,
 * so changes are reported only while it exists. Toggling push notifications sends an analytics
 * event tagged with the stored event code. The exit-event and logout entries each open a
 * confirmation dialog. Their positive buttons clear stored event data and leave the screen,
 * through the code list for exit or through Firebase sign-out and the post-logout step for logout.
 */
package com.mellavo.eesy.info;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;

public class SettingsActivity extends FirebaseActivity {
    /**
     * Answers true when the base class asks whether to listen to event data, yet eventOutput below
     * does nothing with any Event it receives.
     */
    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        setupActionBar(true, getString(R.string.navigation_settings));

        // The framework fragment manager is used because PreferenceFragment is a platform fragment
        // rather than a support one; replace swaps out whatever already sits in main_container.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, new SettingsFragment())
                .commit();
    }

    /**
     * Preference screen built from settings_org_emg_pref; it serves both as the shared-preference
     * change listener and as the click listener for the exit-event entry.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // Guards against the superclass returning no view; when one exists, its background is
            // painted white.
            if (view != null)
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            return view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            DebugLog.w(getActivity(), "Preference ELSE");
            // The preferences must be loaded before findPreference below can locate any entry.
            addPreferencesFromResource(R.xml.settings_org_emg_pref);

            // Register PreferenceChangeListener
            PreferencesWrapper.registerPreferenceChangeListener(getActivity(), this);
            // The XML must define pref_key_exit_event; otherwise findPreference returns null and
            // the next line throws a NullPointerException.
            Preference prefExitEvent = getPreferenceScreen().findPreference("pref_key_exit_event");
            prefExitEvent.setOnPreferenceClickListener(this);
        }

        @Override
        public void onDestroy() {
            // Undoes the registration made in onCreate, so the listener stops receiving changes
            // once the fragment is destroyed.
            PreferencesWrapper.unRegisterPreferenceChangeListener(getActivity(), this);
            super.onDestroy();
        }

        /**
         * This method is called when a shared preference is changed
         *
         * @param sharedPreferences The SharedPreferences that received the change
         * @param key               The key of the changed preference
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the push-notification toggle is reported, and every other key is ignored; the
            // event code is read at the moment of the change, so the analytics event is tagged
            // with the event currently stored.
            if (key.equals("pref_key_pushnotif")) {
                AnalyticsUtils.sendEvent("toggle_notification", "item_name",
                        PreferencesWrapper.getEventCode(getActivity()));
            }
        }

        /**
         * This method is called when the Preference is clicked
         *
         * @param preference The Preference instance being used
         * @return The Boolean that indicates whether the Preference has been consumed
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The preference must have a key, because switching on a null String throws a
            // NullPointerException.
            String preferenceKey = preference.getKey();
            DebugLog.w(getActivity(), "onPreferenceClick preferenceKey:" + preferenceKey + "***");
            switch (preferenceKey) {
                case "pref_key_exit_event":
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.confirm_exit_event))
                            .setPositiveButton(getActivity().getString(R.string.exit_event), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // GA: Exit Event
                                    String eventCode = PreferencesWrapper.getEventCode(getActivity());
                                    // Analytics and cleanup run only when the stored code passes
                                    // FormatUtility.isValidTrim, and the code is read before
                                    // clearAllEventData so the analytics event still carries it.
                                    // The code list is launched afterwards in either case.
                                    if (FormatUtility.isValidTrim(eventCode)) {
                                        AnalyticsUtils.sendEvent("exit_event", "item_name",
                                                eventCode);
                                        PreferencesWrapper.clearAllEventData(getActivity());
                                        // Deletes cached files under the app cache directory,
                                        // passing 3 to the utility; the returned string is only
                                        // logged.
                                        String resultString = Utilities.deleteOldCachedFiles(getActivity().getCacheDir(), 3);
                                        DebugLog.e(getActivity(), "DeleteCachedFiles resultString:" + resultString + "#######");
                                    }
                                    // Launch CodeList Activity
                                    AppUtils.launchCodeList(getActivity());
                                }
                            })
                            .setNegativeButton(getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // Returning true marks the click as handled; the user's choice arrives later
                    // through the dialog's button listeners.
                    return true;
                case "pref_key_logout":
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.confirm_logout))
                            .setPositiveButton(getActivity().getString(R.string.logout), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AnalyticsUtils.sendEvent("logout");
                                    // Event data is cleared before sign-out is requested. The cast
                                    // on the next line assumes the host is a SettingsActivity,
                                    // whose authUtils performs the Firebase sign-out; doPostLogout
                                    // runs only when the listener's onPostLogout fires.
                                    PreferencesWrapper.clearAllEventData(getActivity());
                                    ((SettingsActivity) getActivity()).authUtils.doFirebaseSignOut(getActivity(), new AuthUtils.OnSignOutListener() {
                                        @Override
                                        public void onPostLogout() {
                                            AppUtils.doPostLogout(getActivity());
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    return true;
            }
            // Keys that match no case reach this point, and returning false leaves the click
            // unconsumed.
            DebugLog.w(SettingsActivity.class.getSimpleName(), "Preference not recognized");
            return false;
        }
    }
}
