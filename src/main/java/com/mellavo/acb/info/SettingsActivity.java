/*
 * Shows the app's settings screen: the activity puts a toolbar layout on screen and places the
 * nested preference fragment in its main container. The fragment loads its preferences from XML
 * and listens for shared-preference changes from onCreate to onDestroy. It answers preference
 * clicks with a confirmation dialog. Confirming an exit of the event clears the stored event data,
 * prunes the cache and opens the code list. Confirming a logout clears the event data, signs out
 * through the activity's authUtils and then runs the post-logout step. Toggling push notifications
 * sends an analytics event tagged with the current event code.
 */
package com.mellavo.acb.info;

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
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;

public class SettingsActivity extends FirebaseActivity {

    /**
     * One object serves as both the change listener and the click listener, so registration and
     * unregistration must pass this same instance.
     */
    public static class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        DebugLog.w(getActivity(), "Preference ELSE");
        addPreferencesFromResource(R.xml.settings_org_emg_pref);

            // Paired with the unregister call in onDestroy; without that call the preferences
            // would go on calling into a fragment that has been destroyed.
            PreferencesWrapper.registerPreferenceChangeListener(getActivity(), this);

            // The XML resource must declare a preference with this key, because findPreference
            // returns null for an unknown key and the next line would then throw.
            Preference prefExitEvent = getPreferenceScreen().findPreference("pref_key_exit_event");
            prefExitEvent.setOnPreferenceClickListener(this);
        }

        @Override
        public void onDestroy() {
            // Unregistered before super.onDestroy so no change callback reaches the fragment while
            // it is being torn down.
            PreferencesWrapper.unRegisterPreferenceChangeListener(getActivity(), this);
            super.onDestroy();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list view comes from the superclass; painting it white gives an opaque
            // background over the activity's container.
            View rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (rootView != null) {
                rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            }
            return rootView;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The switch below needs a non-null key, because a Java string switch on null throws.
            final String preferenceKey = preference.getKey();
            DebugLog.w(getActivity(), "onPreferenceClick preferenceKey:"+preferenceKey+"***");

            // Both confirmation branches share this one builder; in the default branch it is built
            // but never shown.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            switch (preference.getKey()) {
                case "pref_key_logout":
                    String warningMessage = getString(R.string.confirm_logout);
                    alertDialog.setMessage(warningMessage)
                        .setPositiveButton(getActivity().getString(R.string.logout), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The order matters: the logout is reported, the local event data
                                // is cleared, and then the sign-out runs. doPostLogout runs only
                                // once the sign-out listener fires.
                                AnalyticsUtils.sendEvent("logout");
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

                    // Returning true marks the click as handled, so the preference's default click
                    // action is skipped.
                    return true;

                case "pref_key_exit_event":
                    String exitWarningMessage = getString(R.string.confirm_exit_event);
                    alertDialog.setMessage(exitWarningMessage)
                        .setPositiveButton(getActivity().getString(R.string.exit_event), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The code is read before clearAllEventData runs so that it can
                                // still be attached to the analytics event.
                                String eventCode = PreferencesWrapper.getEventCode(getActivity());
                                // A blank or invalid code skips the analytics event, the data
                                // clearing and the cache pruning, but the code list below still
                                // opens.
                                if (FormatUtility.isValidTrim(eventCode)) {
                                    AnalyticsUtils.sendEvent("exit_event", "item_name", eventCode);
                                    PreferencesWrapper.clearAllEventData(getActivity());
                                    // drop cached files older than 3 days
                                    String resultString = Utilities.deleteOldCachedFiles(getActivity().getCacheDir(), 3);
                                    DebugLog.e(getActivity(), "DeleteCachedFiles resultString:"+resultString+"#######");
                                }
                                // Runs whether or not a valid event code was found, so confirming
                                // always leads back to the code list.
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
                    return true;
                default:
                    // An unrecognised key is only logged; control falls through to return false,
                    // leaving the click to default handling.
                    DebugLog.w(SettingsActivity.class.getSimpleName(), "Preference not recognized");
                    break;
            }

            return false;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the push-notification key is reported. The event fires on every change to that
            // key, whether it is switched on or off.
            if (key.equals("pref_key_pushnotif")) {
                AnalyticsUtils.sendEvent("toggle_notification", "item_name", PreferencesWrapper.getEventCode(getActivity()));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain main_container, because the fragment transaction below targets
        // it.
        setContentView(R.layout.container_toolbar_fragment);

        setupActionBar(true, getString(R.string.navigation_settings));

        // Using replace rather than add keeps a single settings fragment in main_container, even
        // when onCreate runs again after the activity is recreated.
        getFragmentManager().beginTransaction()
            .replace(R.id.main_container, new SettingsFragment()).commit();
    }

    @Override
    public boolean listenToEvent() {
        // Returning true opts into the base class's event updates, but eventOutput below does
        // nothing with them.
        return true;
    }

    @Override
    public void eventOutput(Event eventInfo) {

    }

}
