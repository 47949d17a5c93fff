/*
 * Stores and reads sign-in state in the app's default SharedPreferences as a login flag and a
 * sign-in type integer. Each method returns early on a null context before it touches preferences.
 */
package com.mellavo.eesylib.wrappers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesWrapper {

    private static final String KEY_SIGNIN_STAT = "com.mellavo.eesylib.KEY_SIGNIN_STAT";
    private static final String KEY_SIGNIN_TYPE = "com.mellavo.eesylib.KEY_SIGNIN_TYPE";

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        if (context != null)
            return PreferenceManager.getDefaultSharedPreferences(context);
        return null;
    }

    /**
     * Only ever writes true, and nothing here clears the flag; apply() saves asynchronously.
     */
    public static void saveLoginStatus(Context context) {
        if (context == null) return;
        getDefaultSharedPreferences(context).edit().putBoolean(KEY_SIGNIN_STAT, true).apply();
    }

    public static boolean isLoggedIn(Context context){
        if (context == null) return false;
        return getDefaultSharedPreferences(context).getBoolean(KEY_SIGNIN_STAT, false);
    }

    public static void saveLoginMethod(Context context, final int signInType){
        if (context == null) return;
        getDefaultSharedPreferences(context).edit().putInt(KEY_SIGNIN_TYPE, signInType).apply();
    }

    /**
     * Returns -1 for a null context and 2 when no type has been saved yet.
     */
    public static int getLoginMethod(Context context){
        if (context == null) return -1;
        return getDefaultSharedPreferences(context).getInt(KEY_SIGNIN_TYPE, 2);
    }

}
