/*
 * Stores a logged-in flag, together with the time it was last set, in one private preferences file
 * of the application.
 */
package com.belrifen.dev.wrappers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesWrapper {

    /**
     * Both session keys are kept in this single file, which is opened through the application
     * context in private mode.
     */
    private static final String PREFERENCE_FILE_NAME = "preferenceFilename";
    private static final String SESSION_IS_LOGGED_IN = "sessionIsLoggedIn";
    private static final String SESSION_UPDATE_TIMESTAMP = "sessionUpdateTimestamp";

    private static SharedPreferences getSharedPreferencesMethod(Context context) {

        return context.getApplicationContext()
                .getSharedPreferences(PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE);
    }

    /**
     * Both values are written in one synchronous commit, which returns whether the write
     * succeeded, so the timestamp always matches the flag's last change.
     */
    public static boolean setSession(Context context, boolean isLoggedIn) {

        DebugLog.w(context, "setSession isLoggedIn:" + isLoggedIn + "***");

        return getSharedPreferencesMethod(context)
                .edit()
                .putBoolean(SESSION_IS_LOGGED_IN, isLoggedIn)
                .putLong(SESSION_UPDATE_TIMESTAMP, System.currentTimeMillis())
                .commit();
    }

    public static boolean getSessionIsLoggedIn(Context context) {

        // Returns false if setSession has never been called.
        return getSharedPreferencesMethod(context).getBoolean(
                SESSION_IS_LOGGED_IN, false);
    }

    public static long getSessionTimestamp(Context context) {

        // Returns 0 if setSession has never run; otherwise the value is milliseconds since the
        // epoch.
        return getSharedPreferencesMethod(context).getLong(
                SESSION_UPDATE_TIMESTAMP, 0);
    }

}
