/*
 * Persists app state in Android SharedPreferences across three stores: a base private file holding
 * the event code, locale language and stub; a per-event private file named by the base name, "-"
 * and the event code; and the default preferences for remote-config flags, info values, menu ids
 * and push settings. Event-scoped calls read the event code from the base file first and then open
 * the file it names. So setEventCode must come before event writes, and a new code switches every
 * later read. Most writes commit synchronously and return the result, but setters that skip an
 * unchanged value also return false.
 */
package com.mellavo.eesy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.eesy.data.model.Colors;
import com.mellavo.eesy.data.model.Stub;
import com.mellavo.eesylib.util.DebugLog;

/**
 * Holds only static methods and constants and keeps no state of its own; all shared state is on
 * disk in the three stores. Most methods check for a null context and then return a fallback such
 * as false, "", -1, 1, white or the caller's default instead of opening storage.
 */
public class PreferencesWrapper {

    /**
     * Opens the base file with no event suffix. Stub, event code and locale language live here,
     * independent of any event.
     */
    private static SharedPreferences getSharedPreferencesMethod(Context context) {
        return PreferencesWrapper.getSharedPreferencesMethod(context, null);
    }

    /**
     * Builds the file name from the base name and adds "-" plus the extension only when
     * FormatUtility.isValidTrim accepts it; otherwise the base file is used. When accepted, an
     * event code "ABC" gives the file "preferenceFilename-ABC". Returns null for a null context,
     * so callers check the context before chaining edit() or get calls.
     */
    private static SharedPreferences getSharedPreferencesMethod(Context context, String extension) {

        if (context != null) {
            DebugLog.w(context, "getSharedPreferencesMethod extension:" + (extension != null ? extension : "NULL") + "***");
            String filename = PREFERENCE_FILE_NAME;
            filename += (FormatUtility.isValidTrim(extension) ? ("-" + extension) : "");
            return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        }

        return null;
    }

    /**
     * Wraps PreferenceManager's app-wide default preferences, which are separate from both private
     * files. Returns null for a null context.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        return null;
    }


    /**
     * Writes a string into the current event's file, so the same key holds a different value for
     * each event. Returns the commit result, or false for a null context. Every camera filter
     * setter goes through here.
     */
    public static boolean setPreferencesString(Context context, String key, String value) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "setPreferencesString key:" + (key != null ? key : "NULL") + "|value:" + (value != null ? value : "NULL") + "***");
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).edit().putString(key, value).commit();
    }

    /**
     * Reads from the current event's file and returns "" both when the key is absent and when the
     * context is null.
     */
    public static String getPreferencesString(Context context, String key) {

        if (context == null) {
            return "";
        }

        String value = getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getString(key, "");
        DebugLog.w(context, "getPreferencesString key:" + key + "|value:" + value + "***");
        return value;
    }

    /**
     * Main method to use when user is logout
     *
     * @param context context
     */
    public static void clearAllOnLogout(Context context) {
        // The default store is cleared with apply, which writes asynchronously and reports
        // nothing, and the boolean from clearAllEventData is also discarded. This clear also
        // removes the remote-config flags, so isConfigSet reads false until saveConfig runs again.
        PreferencesWrapper.getDefaultSharedPreferences(context).edit().clear().apply();
        // Runs after the default clear. It still finds the event file because the event code lives
        // in the base file, which clearing the default store does not touch.
        PreferencesWrapper.clearAllEventData(context);
    }

    /**
     * Main method to use when user is no longer in event
     *
     * @param context context
     */
    public static boolean clearAllEventData(Context context) {

        DebugLog.w(context, "clearAllEventData");

        // success starts true and each step is folded in with &=, which does not short-circuit.
        // Every step therefore runs even after one fails, and the result is true only if all of
        // them succeed.
        boolean success = true;

        // Filters and colors are blanked in the event file named by the current event code. Their
        // keys remain, holding "" rather than being removed.
        success &= PreferencesWrapper.clearCameraFilters(context);
        success &= PreferencesWrapper.clearColors(context);
        // clearStub writes to the base file, not the event file, so the stub is reset whichever
        // event is active.
        success &= PreferencesWrapper.clearStub(context);

        // Writing "" goes through setContentTabs' unchanged-value check. If the stored tabs are
        // already "", nothing is written and false comes back, which makes the overall result
        // false even though nothing was left to clear.
        success &= PreferencesWrapper.setContentTabs(context, "");
        // The event code goes last, as the steps above clear the event's own file named by it.
        success &= PreferencesWrapper.clearEventCode(context);

        DebugLog.w(context, "clearAllEventData success:" + success + "***");
        return success;
    }


    // STUB

    public static boolean setStub(Context context, Stub stub) {

        // Stores the stub's label and value together in one commit to the base file, so the two
        // stay in step. A null context or null stub writes nothing and returns false.
        if (context == null) {
            return false;
        }

        if (stub == null) {
            return false;
        }

        DebugLog.w(context, "setStub stub:" + (stub != null ? (stub.label + "--" + stub.value) : "NULL") + "***");
        return getSharedPreferencesMethod(context).edit()
            .putString(USER_STUB_LABEL, stub.label)
            .putInt(USER_STUB_VALUE, stub.value)
            .commit();
    }

    public static Stub getStub(Context context) {

        if (context == null) {
            return null;
        }

        // Returns null only when the label fails isValidTrim and the value is 0 or below; either
        // an accepted label or a positive value is enough. For example, a stored value of 3 with a
        // rejected label still yields a Stub.
        Stub stub = null;
        String label = getSharedPreferencesMethod(context).getString(USER_STUB_LABEL, "");
        int value = getSharedPreferencesMethod(context).getInt(USER_STUB_VALUE, 0);
        if (!FormatUtility.isValidTrim(label) && value <= 0) {
            // stub is not valid
        } else {
            stub = new Stub(label, value);
        }
        DebugLog.w(context, "getStub stub:" + (stub != null ? (stub.label + "--" + stub.value) : "NULL") + "***");
        return stub;
    }

    public static boolean decrementStub(Context context) {

        if (context == null) {
            return false;
        }

        // Rebuilds a Stub from the stored label and value, using the 0 default when nothing was
        // stored, and returns what Stub.decrement reports. This method issues no preferences edit
        // of its own.
        String label = getSharedPreferencesMethod(context).getString(USER_STUB_LABEL, "");
        int value = getSharedPreferencesMethod(context).getInt(USER_STUB_VALUE, 0);
        Stub stub = new Stub(label, value);

        return stub.decrement();
    }

    public static boolean clearStub(Context context) {
        // Clears by overwriting with an empty label and 0 rather than removing the keys. setStub
        // accepts this because it rejects only a null stub.
        return PreferencesWrapper.setStub(context, new Stub("", 0));
    }


    // EVENT CODE

    public static boolean setEventCode(Context context, String eventCode) {

        // The code is kept in the base file because it names the event file and cannot live inside
        // the file it selects. Codes rejected by isValidTrim are refused, so blanking the code
        // goes through clearEventCode instead.
        if (context == null) {
            return false;
        }

        if (!FormatUtility.isValidTrim(eventCode)) {
            return false;
        }

        DebugLog.w(context, "setEventCode eventCode:" + eventCode + "***");
        return getSharedPreferencesMethod(context).edit().putString(EVENT_CODE, eventCode).commit();
    }

    public static String getEventCode(Context context) {

        if (context == null) {
            return "";
        }

        // Read at the start of nearly every event-scoped call, so each such call costs one extra
        // base-file read and one log line. Returns "" for a null context.
        String eventCode = getSharedPreferencesMethod(context).getString(EVENT_CODE, "");
        DebugLog.w(context, "getEventCode eventCode:" + eventCode + "***");
        return eventCode;
    }

    public static boolean clearEventCode(Context context) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "clearEventCode");
        // Writes "" rather than removing the key. After this, getEventCode returns "", and
        // event-scoped calls use whatever file getSharedPreferencesMethod picks for that
        // extension.
        return getSharedPreferencesMethod(context).edit().putString(EVENT_CODE, "").commit();
    }


    // LOCALE LANGUAGE

    public static boolean setLocaleLanguage(Context context, String language) {

        if (context == null) {
            return false;
        }

        // Like the event code, the language is stored in the base file, so it survives event
        // changes and clearAllEventData. Blank values are refused.
        if (!FormatUtility.isValidTrim(language)) {
            return false;
        }

        DebugLog.w(context, "setLocaleLanguage language:" + language + "***");
        return getSharedPreferencesMethod(context).edit().putString(LOCALE_LANGUAGE, language).commit();
    }

    public static String getLocaleLanguage(Context context) {

        if (context == null) {
            return "";
        }

        String language = getSharedPreferencesMethod(context).getString(LOCALE_LANGUAGE, "");
        DebugLog.w(context, "getLocaleLanguage language:" + language + "***");
        return language;
    }


    // UPDATE VERSION

    private static boolean setLastUpdate(Context context, String key, long timestamp) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "setLastUpdate key:" + (key != null ? key : "NULL") + "|timestamp:" + timestamp + "***");
        // Timestamps are stored per event, so a new event code starts with no stored values and
        // the next comparison with any timestamp above -1 writes.
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).edit().putLong(key, timestamp).commit();
    }

    public static boolean compareLastUpdate(Context context, String key, long newTimestamp) {

        if (context == null) {
            return false;
        }

        // Missing keys read as -1, so the first call with any timestamp of 0 or more counts as
        // newer.
        long timestamp = getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getLong(key, -1);
        DebugLog.w(context, "compareLastUpdate key:" + (key != null ? key : "NULL") + "|newTimestamp:" + newTimestamp + "|timestamp:" + timestamp + "***");

        // The test is strictly less-than, so a timestamp equal to the stored one is not newer.
        // Example: with 100 stored, a new value of 150 writes 150 and returns the commit result; a
        // repeat call with 150 finds 150 < 150 false and returns false without writing. A smaller
        // value never lowers the stored timestamp.
        if (timestamp < newTimestamp) {
            boolean setLastUpdate = PreferencesWrapper.setLastUpdate(context, key, newTimestamp);
            DebugLog.w(context, "compareLastUpdate setLastUpdate:" + setLastUpdate + "***");
            return setLastUpdate;
        }

        DebugLog.w(context, "compareLastUpdate setLastUpdate:false***");
        return false;
    }

    /**
     * Each wrapper fixes its own key, so agenda, properties, features and tabs are tracked
     * independently in the current event's file.
     */
    public static boolean compareLastUpdateAgenda(Context context, long newTimestamp) {
        return PreferencesWrapper.compareLastUpdate(context, LAST_UPDATE_AGENDA, newTimestamp);
    }

    public static boolean compareLastUpdateProperties(Context context, long newTimestamp) {
        return PreferencesWrapper.compareLastUpdate(context, LAST_UPDATE_PROPERTIES, newTimestamp);
    }

    public static boolean compareLastUpdateFeatures(Context context, long newTimestamp) {
        return PreferencesWrapper.compareLastUpdate(context, LAST_UPDATE_FEATURES, newTimestamp);
    }

    public static boolean compareLastUpdateTabs(Context context, long newTimestamp) {
        return PreferencesWrapper.compareLastUpdate(context, LAST_UPDATE_TABS, newTimestamp);
    }


    // CONTENT

    public static boolean setContent(Context context, String key, String content) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "setContent key:" + (key != null ? key : "NULL") + "|content:" + (content != null ? content : "NULL") + "***");
        // The caller supplies the key, so all content kinds share this path but each has its own
        // storage slot.
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).edit().putString(key, content).commit();
    }

    public static String getContent(Context context, String key) {

        if (context == null) {
            return null;
        }

        // Absent keys return "", while a null context returns null. The content setters' equality
        // checks test for that null before comparing.
        String content = getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getString(key, "");
        DebugLog.w(context, "getContent key:" + (key != null ? key : "NULL") + "|content:" + (content != null ? content : "NULL") + "***");
        return content;
    }

    public static boolean setContentAgenda(Context context, long timeStart, long timeEnd, String content) {

        // Reads the old content under the same composed key before writing, so unchanged content
        // costs no disk write.
        String oldContent = PreferencesWrapper.getContentAgenda(context, timeStart, timeEnd);
        // Both sides must be non-null to count as equal, so a null new value is never treated as
        // unchanged and is passed on to setContent.
        boolean isSameContent = oldContent != null && content != null && oldContent.contentEquals(content);

        DebugLog.w(context, "setContentAgenda isSameContent:" + isSameContent + "|timeStart:" + timeStart + "|timeEnd:" + timeEnd + "|content:" + (content != null ? content : "NULL") + "***");

        if (!isSameContent) {
            // The key includes both bounds, so each time range is cached separately; timeStart
            // 1000 and timeEnd 2000 give "contentAgenda-1000-2000". Unchanged content returns
            // false, so callers cannot tell a skipped write from a failed one.
            return PreferencesWrapper.setContent(context, CONTENT_AGENDA + "-" + timeStart + "-" + timeEnd, content);
        }
        return false;
    }

    /**
     * Properties content uses a fixed key and the same skip-if-unchanged check, returning false
     * when nothing is written.
     */
    public static boolean setContentProperties(Context context, String content) {

        String oldContent = PreferencesWrapper.getContentProperties(context);
        boolean isSameContent = oldContent != null && content != null && oldContent.contentEquals(content);

        DebugLog.w(context, "setContentProperties isSameContent:" + isSameContent + "|content:" + (content != null ? content : "NULL") + "***");

        if (!isSameContent) {
            return PreferencesWrapper.setContent(context, CONTENT_PROPERTIES, content);
        }
        return false;
    }

    /**
     * Info-features content has its own key, so it is compared and stored independently of the
     * CONTENT_PROF_FEATURES entry.
     */
    public static boolean setContentInfoFeatures(Context context, String content) {

        String oldContent = PreferencesWrapper.getContentInfoFeatures(context);
        boolean isSameContent = oldContent != null && content != null && oldContent.contentEquals(content);

        DebugLog.w(context, "setContentInfoFeatures isSameContent:" + isSameContent + "|content:" + (content != null ? content : "NULL") + "***");

        if (!isSameContent) {
            return PreferencesWrapper.setContent(context, CONTENT_INFO_FEATURES, content);
        }
        return false;
    }

    /**
     * Compared only against the CONTENT_PROF_FEATURES entry; a matching value is not rewritten.
     */
    public static boolean setContentProfFeatures(Context context, String content) {

        String oldContent = PreferencesWrapper.getContentProfFeatures(context);
        boolean isSameContent = oldContent != null && content != null && oldContent.contentEquals(content);

        DebugLog.w(context, "setContentProfFeatures isSameContent:" + isSameContent + "|content:" + (content != null ? content : "NULL") + "***");

        if (!isSameContent) {
            return PreferencesWrapper.setContent(context, CONTENT_PROF_FEATURES, content);
        }
        return false;
    }

    /**
     * clearAllEventData also calls this with "" to blank the tabs, and that call passes through
     * the same unchanged check.
     */
    public static boolean setContentTabs(Context context, String content) {

        String oldContent = PreferencesWrapper.getContentTabs(context);
        boolean isSameContent = oldContent != null && content != null && oldContent.contentEquals(content);

        DebugLog.w(context, "setContentTabs isSameContent:" + isSameContent + "|content:" + (content != null ? content : "NULL") + "***");

        if (!isSameContent) {
            return PreferencesWrapper.setContent(context, CONTENT_TABS, content);
        }
        return false;
    }

    public static String getContentAgenda(Context context, long timeStart, long timeEnd) {
        // The key must be built exactly as setContentAgenda builds it, or the read misses the
        // stored range.
        return PreferencesWrapper.getContent(context, CONTENT_AGENDA + "-" + timeStart + "-" + timeEnd);
    }

    public static String getContentProperties(Context context) {
        return PreferencesWrapper.getContent(context, CONTENT_PROPERTIES);
    }

    public static String getContentInfoFeatures(Context context) {
        return PreferencesWrapper.getContent(context, CONTENT_INFO_FEATURES);
    }

    public static String getContentProfFeatures(Context context) {
        return PreferencesWrapper.getContent(context, CONTENT_PROF_FEATURES);
    }

    public static String getContentTabs(Context context) {
        return PreferencesWrapper.getContent(context, CONTENT_TABS);
    }


    // CAMERA FRAMES

    public static boolean setFramesCount(Context context, int framesCount) {

        if (context == null) {
            return false;
        }

        // Counts of 0 or less are refused. With the getter's default of 1, this keeps the count a
        // reader sees at 1 or more.
        if (framesCount <= 0) {
            return false;
        }

        DebugLog.w(context, "setFramesCount framesCount:" + framesCount + "***");
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).edit().putInt(CAMERA_FRAMES_COUNT, framesCount).commit();
    }

    public static int getFramesCount(Context context) {

        if (context == null) {
            return 1;
        }

        // Returns 1 both when nothing is stored and when the context is null, so callers get a
        // count rather than an error value.
        int framesCount = getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getInt(CAMERA_FRAMES_COUNT, 1);
        DebugLog.w(context, "getFramesCount framesCount:" + framesCount + "***");
        return framesCount;
    }


    // CAMERA FILTERS

    public static boolean setPortUrlF0(Context context, String f0PortUrl) {
        // Filters occupy five fixed slots, F0 to F4, each with a port URL and a thumb URL. All of
        // them are stored per event through setPreferencesString.
        return PreferencesWrapper.setPreferencesString(context, CAMERA_FILTER_F0_PORT_URL, f0PortUrl);
    }

    public static boolean setThumbUrlF0(Context context, String f0ThumbUrl) {
        return PreferencesWrapper.setPreferencesString(context, CAMERA_FILTER_F0_THUMB_URL, f0ThumbUrl);
    }

    public static boolean setPortUrlF1(Context context, String f1PortUrl) {
        return PreferencesWrapper.setPreferencesString(context, CAMERA_FILTER_F1_PORT_URL, f1PortUrl);
    }

    public static boolean setThumbUrlF1(Context context, String f1ThumbUrl) {
        return PreferencesWrapper.setPreferencesString(context, CAMERA_FILTER_F1_THUMB_URL, f1ThumbUrl);
    }

    public static boolean setPortUrlF2(Context context, String f2PortUrl) {
        return PreferencesWrapper.setPreferencesString(context, CAMERA_FILTER_F2_PORT_URL, f2PortUrl);
    }

    public static boolean setThumbUrlF2(Context context, String f2ThumbUrl) {
        return PreferencesWrapper.setPreferencesString(context, CAMERA_FILTER_F2_THUMB_URL, f2ThumbUrl);
    }

    public static boolean setPortUrlF3(Context context, String f3PortUrl) {
        return PreferencesWrapper.setPreferencesString(context, CAMERA_FILTER_F3_PORT_URL, f3PortUrl);
    }

    public static boolean setThumbUrlF3(Context context, String f3ThumbUrl) {
        return PreferencesWrapper.setPreferencesString(context, CAMERA_FILTER_F3_THUMB_URL, f3ThumbUrl);
    }

    public static boolean setPortUrlF4(Context context, String f4PortUrl) {
        return PreferencesWrapper.setPreferencesString(context, CAMERA_FILTER_F4_PORT_URL, f4PortUrl);
    }

    public static boolean setThumbUrlF4(Context context, String f4ThumbUrl) {
        return PreferencesWrapper.setPreferencesString(context, CAMERA_FILTER_F4_THUMB_URL, f4ThumbUrl);
    }


    /**
     * An unset slot reads as "", the same value clearCameraFilters writes, so empty means that
     * slot has no URL.
     */
    public static String getPortUrlF0(Context context) {
        return PreferencesWrapper.getPreferencesString(context, CAMERA_FILTER_F0_PORT_URL);
    }

    public static String getPortUrlF1(Context context) {
        return PreferencesWrapper.getPreferencesString(context, CAMERA_FILTER_F1_PORT_URL);
    }

    public static String getPortUrlF2(Context context) {
        return PreferencesWrapper.getPreferencesString(context, CAMERA_FILTER_F2_PORT_URL);
    }

    public static String getPortUrlF3(Context context) {
        return PreferencesWrapper.getPreferencesString(context, CAMERA_FILTER_F3_PORT_URL);
    }

    public static String getPortUrlF4(Context context) {
        return PreferencesWrapper.getPreferencesString(context, CAMERA_FILTER_F4_PORT_URL);
    }


    public static String getThumbUrlF0(Context context) {
        return PreferencesWrapper.getPreferencesString(context, CAMERA_FILTER_F0_THUMB_URL);
    }

    public static String getThumbUrlF1(Context context) {
        return PreferencesWrapper.getPreferencesString(context, CAMERA_FILTER_F1_THUMB_URL);
    }

    public static String getThumbUrlF2(Context context) {
        return PreferencesWrapper.getPreferencesString(context, CAMERA_FILTER_F2_THUMB_URL);
    }

    public static String getThumbUrlF3(Context context) {
        return PreferencesWrapper.getPreferencesString(context, CAMERA_FILTER_F3_THUMB_URL);
    }

    public static String getThumbUrlF4(Context context) {
        return PreferencesWrapper.getPreferencesString(context, CAMERA_FILTER_F4_THUMB_URL);
    }


    public static boolean clearCameraFilters(Context context) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "clearCameraFilters");
        // All ten slot keys are blanked in a single edit and commit. This list must be kept in
        // step with the ten key constants.
        return getSharedPreferencesMethod(context,
            PreferencesWrapper.getEventCode(context)).edit()
            .putString(CAMERA_FILTER_F0_PORT_URL, "")
            .putString(CAMERA_FILTER_F0_THUMB_URL, "")
            .putString(CAMERA_FILTER_F1_PORT_URL, "")
            .putString(CAMERA_FILTER_F1_THUMB_URL, "")
            .putString(CAMERA_FILTER_F2_PORT_URL, "")
            .putString(CAMERA_FILTER_F2_THUMB_URL, "")
            .putString(CAMERA_FILTER_F3_PORT_URL, "")
            .putString(CAMERA_FILTER_F3_THUMB_URL, "")
            .putString(CAMERA_FILTER_F4_PORT_URL, "")
            .putString(CAMERA_FILTER_F4_THUMB_URL, "")
            .commit();
    }


    // COLORS

    public static boolean setColors(Context context, Colors colors) {

        // A null Colors object returns false before the context is checked; otherwise its five
        // fields go to the string overload.
        if (colors == null) {
            return false;
        }

        return PreferencesWrapper.setColors(context,
            colors.primaryColor,
            colors.secondaryColor,
            colors.onGoingColor,
            colors.headerTitleColor,
            colors.headerLabelColor);
    }

    public static boolean setColors(Context context,
                                    String primaryColor,
                                    String secondaryColor,
                                    String onGoingColor,
                                    String headerTitleColor,
                                    String headerLabelColor) {

        if (context == null) {
            return false;
        }

        // String.replace alone removes every "#" in the value, so each stored color is bare hex.
        // For example, "#FF0000" is stored as "FF0000", and getIntColor adds one "#" back before
        // parsing.
        String finalPrimaryColor = primaryColor.replace("#", "").replaceAll("#", "").replaceFirst("#", "").replaceAll("\\#", "").replaceFirst("\\#", "");
        String finalSecondaryColor = secondaryColor.replace("#", "").replaceAll("#", "").replaceFirst("#", "").replaceAll("\\#", "").replaceFirst("\\#", "");
        String finalOnGoingColor = onGoingColor.replace("#", "").replaceAll("#", "").replaceFirst("#", "").replaceAll("\\#", "").replaceFirst("\\#", "");
        String finalHeaderTitleColor = headerTitleColor.replace("#", "").replaceAll("#", "").replaceFirst("#", "").replaceAll("\\#", "").replaceFirst("\\#", "");
        String finalLeaderLabelColor = headerLabelColor.replace("#", "").replaceAll("#", "").replaceFirst("#", "").replaceAll("\\#", "").replaceFirst("\\#", "");

        DebugLog.w(context,
            "setColors"
                + " primaryColor:" + (primaryColor != null ? primaryColor : "NULL") + "|finalPrimaryColor:" + (finalPrimaryColor != null ? finalPrimaryColor : "NULL")
                + "|secondaryColor:" + (secondaryColor != null ? secondaryColor : "NULL") + "|finalSecondaryColor:" + (finalSecondaryColor != null ? finalSecondaryColor : "NULL")
                + "|onGoingColor:" + (onGoingColor != null ? onGoingColor : "NULL") + "|finalOnGoingColor:" + (finalOnGoingColor != null ? finalOnGoingColor : "NULL")
                + "|headerTitleColor:" + (headerTitleColor != null ? headerTitleColor : "NULL") + "|finalHeaderTitleColor:" + (finalHeaderTitleColor != null ? finalHeaderTitleColor : "NULL")
                + "|headerLabelColor:" + (headerLabelColor != null ? headerLabelColor : "NULL") + "|finalLeaderLabelColor:" + (finalLeaderLabelColor != null ? finalLeaderLabelColor : "NULL")
                + "***");

        // All five colors are written in one commit to the event file, so the stored theme changes
        // when the event code changes.
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).edit()
            .putString(COLOR_PRIMARY, finalPrimaryColor != null ? finalPrimaryColor : "")
            .putString(COLOR_SECONDARY, finalSecondaryColor != null ? finalSecondaryColor : "")
            .putString(COLOR_ONGOING, finalOnGoingColor != null ? finalOnGoingColor : "")
            .putString(COLOR_HEADER_TITLE, finalHeaderTitleColor != null ? finalHeaderTitleColor : "")
            .putString(COLOR_HEADER_LABEL, finalLeaderLabelColor != null ? finalLeaderLabelColor : "")
            .commit();
    }

    // GET COLOR returns Color RGB

    public static int getPrimaryColorInt(Context context) {

        if (context == null) {
            return Color.WHITE;
        }

        // Returns white for a null context; otherwise the stored bare hex string is turned into an
        // int by getIntColor.
        String colorString = getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getString(COLOR_PRIMARY, "");
        DebugLog.w(context, "getPrimaryColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getSecondaryColorInt(Context context) {

        if (context == null) {
            return Color.WHITE;
        }

        // Same read-then-parse path as the primary color, using the secondary key.
        String colorString = getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getString(COLOR_SECONDARY, "");
        DebugLog.w(context, "getSecondaryColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getOnGoingColorInt(Context context) {

        if (context == null) {
            return Color.WHITE;
        }

        // Same read-then-parse path, using the ongoing key; an empty value yields white.
        String colorString = getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getString(COLOR_ONGOING, "");
        DebugLog.w(context, "getOnGoingColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getHeaderTitleColorInt(Context context) {

        if (context == null) {
            return Color.WHITE;
        }

        String colorString = getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getString(COLOR_HEADER_TITLE, "");
        DebugLog.w(context, "getHeaderTitleColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getHeaderLabelColorInt(Context context) {

        if (context == null) {
            return Color.WHITE;
        }

        String colorString = getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getString(COLOR_HEADER_LABEL, "");
        DebugLog.w(context, "getHeaderLabelColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    private static int getIntColor(Context context, String colorString) {
        // An empty string, which is what clearColors writes and what an unset key returns, maps to
        // white instead of being parsed.
        if (colorString.contentEquals("")) {
            return Color.WHITE;
        }
        // Adds "#" in front of the stored hex. Color.parseColor accepts forms such as #RRGGBB and
        // #AARRGGBB and throws IllegalArgumentException for other text, which is not caught here.
        // Example: "FF0000" becomes "#FF0000" and the int 0xFFFF0000, opaque red.
        int colorInt = Color.parseColor("#" + colorString);
        DebugLog.w(context, "getIntColor colorString:" + colorString + "|colorInt:" + colorInt + "***");
        return colorInt;
    }


    public static boolean clearColors(Context context) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "clearColors");
        // Clears the five keys by writing "", which makes every color getter fall back to white.
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).edit()
            .putString(COLOR_PRIMARY, "")
            .putString(COLOR_SECONDARY, "")
            .putString(COLOR_ONGOING, "")
            .putString(COLOR_HEADER_TITLE, "")
            .putString(COLOR_HEADER_LABEL, "")
            .commit();
    }


    // QUESTION

    public static boolean setQuestionAgendaCounter(Context context, String agendaId, int newQuestionsCount) {

        if (context == null) {
            return false;
        }

        // The agenda id itself is the key, so counters share the event file's key space with every
        // other event-scoped entry. An id that isValidTrim rejects is refused.
        if (!FormatUtility.isValidTrim(agendaId)) {
            return false;
        }

        DebugLog.w(context, "setQuestionAgendaCounter agendaId:" + agendaId + "|newQuestionsCount:" + newQuestionsCount + "***");
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).edit().putInt(agendaId, newQuestionsCount).commit();
    }

    public static int getQuestionAgendaCounter(Context context, String agendaId) {

        if (context == null) {
            return -1;
        }

        // An unset counter reads as 0, while a null context gives -1, so callers can tell the two
        // cases apart.
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getInt(agendaId, 0);
    }

    public static boolean incrementQuestionAgendaCounter(Context context, String agendaId) {

        if (context == null) {
            return false;
        }

        int count = PreferencesWrapper.getQuestionAgendaCounter(context, agendaId);
        // Pre-increments the value it has read, so a stored 2 becomes 3 and an unset counter
        // becomes 1. An invalid agendaId makes the set step return false.
        return PreferencesWrapper.setQuestionAgendaCounter(context, agendaId, ++count);
    }

    public static boolean clearQuestionAgendaCounter(Context context, String agendaId) {
        DebugLog.w(context, "clearQuestionAgendaCounter agendaId:" + agendaId + "***");
        // Resets to 0 rather than removing the key, which matches the getter's unset default.
        return PreferencesWrapper.setQuestionAgendaCounter(context, agendaId, 0);
    }


    // contact details

    public static boolean setRegistered(Context context, String key) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "setRegistered");
        // The flag key comes from the caller and is only ever set to true here. Nothing in this
        // class writes false to it, and clearAllEventData leaves it in place.
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).edit().putBoolean(key, true).commit();
    }

    public static boolean isRegistered(Context context, String key) {

        if (context == null) {
            return false;
        }

        // Defaults to false, so an unset key and a null context both read as not registered.
        boolean isRegistered = getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getBoolean(key, false);
        DebugLog.w(context, "isRegistered isRegistered:" + isRegistered + "***");
        return isRegistered;
    }


    // instruction

    public static boolean setFirstContactDetails(Context context) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "setFirstContactDetails");
        // A one-way flag for each event: only true is ever written, and a new event code starts it
        // unset again.
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).edit().putBoolean(FIRST_CONTACT_DETAILS, true).commit();
    }

    public static boolean getFirstContactDetails(Context context) {

        if (context == null) {
            return false;
        }

        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getBoolean(FIRST_CONTACT_DETAILS, false);
    }

    public static boolean setFirstTip(Context context) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "setFirstTip");
        // The same one-way per-event flag as the contact-details one, under its own key.
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).edit().putBoolean(FIRST_TIP, true).commit();
    }

    public static boolean getFirstTip(Context context) {

        if (context == null) {
            return false;
        }

        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getBoolean(FIRST_TIP, false);
    }


    // other

    public static boolean setTimestamp(Context context) {

        if (context == null) {
            return false;
        }

        // Stored in whole seconds, not milliseconds. For example, 12345 ms since the epoch becomes
        // 12 after integer division.
        long timestamp = System.currentTimeMillis() / 1000;
        DebugLog.w(context, "setTimestamp timestamp:" + timestamp + "***");
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).edit().putLong(LAST_TIMESTAMP, timestamp).commit();
    }

    public static long getTimestamp(Context context) {

        if (context == null) {
            return -1;
        }

        // -1 stands for both a missing value and a null context.
        return getSharedPreferencesMethod(context, PreferencesWrapper.getEventCode(context)).getLong(LAST_TIMESTAMP, -1);
    }


    // REMOTE CONFIG

    public static void saveConfig(Context context, FirebaseRemoteConfig mFirebaseRemoteConfig) {

        if (context == null) {
            return;
        }

        DebugLog.w(context, "saveConfig");
        // Writes to the default store with apply, so the write is asynchronous and returns no
        // result. is_config_set is written true in the same edit as the five flags, and
        // clearAllOnLogout's clear of the default store removes it.
        PreferencesWrapper.getDefaultSharedPreferences(context).edit()
            .putBoolean("is_config_set", true)
            .putBoolean("enable_login_via_sns", mFirebaseRemoteConfig.getBoolean("enable_login_via_sns"))
            .putBoolean("enable_profile_qr", mFirebaseRemoteConfig.getBoolean("enable_profile_qr"))
            .putBoolean("enable_profile_mysched", mFirebaseRemoteConfig.getBoolean("enable_profile_mysched"))
            .putBoolean("enable_profile_materials", mFirebaseRemoteConfig.getBoolean("enable_profile_materials"))
            .putBoolean("enable_profile_logout", mFirebaseRemoteConfig.getBoolean("enable_profile_logout"))
            .apply();
    }

    public static boolean isConfigSet(Context context) {

        if (context == null) {
            return false;
        }

        boolean isConfigSet = PreferencesWrapper.getDefaultSharedPreferences(context).getBoolean("is_config_set", false);
        DebugLog.w(context, "isConfigSet isConfigSet:" + isConfigSet + "***");
        return isConfigSet;
    }

    public static boolean isSnsLogin(Context context) {

        if (context == null) {
            return false;
        }

        // Defaults to true, so the enable_login_via_sns flag reads as enabled until saveConfig
        // stores false.
        boolean isSnsLogin = PreferencesWrapper.getDefaultSharedPreferences(context).getBoolean("enable_login_via_sns", true);
        DebugLog.w(context, "isSnsLogin isSnsLogin:" + isSnsLogin + "***");
        return isSnsLogin;
    }

    public static boolean isBookmarkAllowed(Context context) {

        if (context == null) {
            return false;
        }

        // Backed by the enable_profile_mysched remote flag rather than a key with a bookmark name.
        // It also defaults to true when saveConfig has not run.
        boolean isBookmarkAllowed = PreferencesWrapper.getDefaultSharedPreferences(context).getBoolean("enable_profile_mysched", true);
        DebugLog.w(context, "isBookmarkAllowed isBookmarkAllowed:" + isBookmarkAllowed + "***");
        return isBookmarkAllowed;
    }


    // INFO

    public static boolean setInfoBilling(Context context, String billing, long value) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "setInfoBilling billing:" + (billing != null ? billing : "NULL") + "|value:" + value + "***");
        // Info values go to the default store, so they survive event changes but not logout. The
        // key is the caller's billing name.
        return getDefaultSharedPreferences(context).edit().putLong(billing, value).commit();
    }

    public static long getInfoBilling(Context context, String billing) {

        if (context == null) {
            return -1;
        }

        // -1 is returned both when the key is missing and for a null context.
        long value = getDefaultSharedPreferences(context).getLong(billing, -1);
        DebugLog.w(context, "getInfoBilling value:" + value + "***");
        return value;
    }

    public static boolean setInfoStatus(Context context, String status, boolean value) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "setInfoStatus status:" + (status != null ? status : "NULL") + "|value:" + value + "***");
        return getDefaultSharedPreferences(context).edit().putBoolean(status, value).commit();
    }

    public static boolean getInfoStatus(Context context, String status) {

        if (context == null) {
            return false;
        }

        // Unset statuses and a null context both read as false.
        boolean value = getDefaultSharedPreferences(context).getBoolean(status, false);
        DebugLog.w(context, "getInfoStatus value:" + value + "***");
        return value;
    }

    public static boolean setInfoLabel(Context context, String label, String value) {

        if (context == null) {
            return false;
        }

        DebugLog.w(context, "setInfoLabel label:" + (label != null ? label : "NULL") + "|value:" + (value != null ? value : "NULL") + "***");
        return getDefaultSharedPreferences(context).edit().putString(label, value).commit();
    }

    public static String getInfoLabel(Context context, String label, String defaultValue) {

        if (context == null) {
            return "";
        }

        // The caller's default applies to a missing key, but a null context returns "" instead of
        // that default.
        String value = getDefaultSharedPreferences(context).getString(label, defaultValue);
        DebugLog.w(context, "getInfoLabel value:" + value + "***");
        return value;
    }


    //Current Menu ID

    public static void setPrevCurrentMenuId(Context context, int previousMenuId, int currentMenuId) {

        if (context == null) {
            return;
        }

        DebugLog.w(context, "setPrevCurrentMenuId previousMenuId:" + previousMenuId + "|currentMenuId" + currentMenuId + "***");
        // Both ids are written in one apply, so they change together and asynchronously, with
        // nothing returned to confirm the write.
        PreferencesWrapper.getDefaultSharedPreferences(context).edit()
            .putInt("prev_menu_id", previousMenuId)
            .putInt("curr_menu_id", currentMenuId).apply();
    }

    public static int getCurrentMenuId(Context context, int defaultValue) {

        if (context == null) {
            return defaultValue;
        }

        // The caller's default is returned both for a missing key and for a null context.
        int menuId = getDefaultSharedPreferences(context).getInt("curr_menu_id", defaultValue);

        DebugLog.w(context, "getCurrentMenuId menuId:" + menuId + "***");
        return menuId;
    }

    public static int getPrevMenuId(Context context, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        int menuId = getDefaultSharedPreferences(context).getInt("prev_menu_id", defaultValue);

        DebugLog.w(context, "getPrevMenuId menuId:" + menuId + "***");
        return menuId;
    }


    //Push notification

    public static boolean isPushNotifEnabled(Context context) {
        DebugLog.w(context, "isPushNotifEnabled");
        // Defaults to true, so the setting reads as enabled until the key is written false. The
        // key constant is public, so other code can read and write the same setting.
        return getDefaultSharedPreferences(context).getBoolean(SETTINGS_PUSH_NOTIF, true);
    }

    public static void registerPreferenceChangeListener(Context context,
                                                        SharedPreferences.OnSharedPreferenceChangeListener listener) {
        DebugLog.w(context, "registerPreferenceChangeListener");
        // Listens on the default store only, so changes in the base or event files produce no
        // callbacks. Each registration should be paired with unRegisterPreferenceChangeListener
        // using the same listener object.
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unRegisterPreferenceChangeListener(Context context,
                                                          SharedPreferences.OnSharedPreferenceChangeListener listener) {
        DebugLog.w(context, "unRegisterPreferenceChangeListener");
        // Removal takes effect only when the same listener object that was registered on the
        // default store is passed here.
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }


    // VARIABLES

    private static final String PREFERENCE_FILE_NAME = "preferenceFilename";

    /**
     * Written by setTimestamp into the event file and holds seconds.
     */
    private static final String LAST_TIMESTAMP = "lastTimestamp";

    // EVENT
    private static final String EVENT_CODE = "eventCode";
    /**
     * The language key is used with the base file, while the frame count key is used with the
     * event file.
     */
    private static final String LOCALE_LANGUAGE = "localeLanguage";
    private static final String CAMERA_FRAMES_COUNT = "cameraFramesCount";

    // ABOUT THE EVENT
    private static final String CONTENT_AGENDA = "contentAgenda";
    private static final String CONTENT_PROPERTIES = "contentProperties";
    private static final String CONTENT_INFO_FEATURES = "contentInfoFeatures";
    private static final String CONTENT_PROF_FEATURES = "contentProfFeatures";
    private static final String CONTENT_TABS = "contentTabs";
    /**
     * The last-update keys hold the timestamps that compareLastUpdate compares, one for each
     * content kind.
     */
    private static final String LAST_UPDATE_AGENDA = "lastUpdateAgenda";
    private static final String LAST_UPDATE_PROPERTIES = "lastUpdateProperties";
    private static final String LAST_UPDATE_FEATURES = "lastUpdateFeatures";
    private static final String LAST_UPDATE_TABS = "lastUpdateTabs";

    // FILTERS
    private static final String CAMERA_FILTER_F0_PORT_URL = "f0PortUrlKey";
    private static final String CAMERA_FILTER_F1_PORT_URL = "f1PortUrlKey";
    private static final String CAMERA_FILTER_F2_PORT_URL = "f2PortUrlKey";
    private static final String CAMERA_FILTER_F3_PORT_URL = "f3PortUrlKey";
    private static final String CAMERA_FILTER_F4_PORT_URL = "f4PortUrlKey";
    private static final String CAMERA_FILTER_F0_THUMB_URL = "f0ThumbUrlKey";
    private static final String CAMERA_FILTER_F1_THUMB_URL = "f1ThumbUrlKey";
    private static final String CAMERA_FILTER_F2_THUMB_URL = "f2ThumbUrlKey";
    private static final String CAMERA_FILTER_F3_THUMB_URL = "f3ThumbUrlKey";
    private static final String CAMERA_FILTER_F4_THUMB_URL = "f4ThumbUrlKey";

    // COLORS
    private static final String COLOR_PRIMARY = "colorPrimary";
    private static final String COLOR_SECONDARY = "colorSecondary";
    private static final String COLOR_ONGOING = "colorOnGoing";
    private static final String COLOR_HEADER_TITLE = "colorHeaderTitle";
    private static final String COLOR_HEADER_LABEL = "colorHeaderLabel";

    // STUB
    private static final String USER_STUB_VALUE = "userStubValue";
    /**
     * The stub keys are used with the base file, unlike the filter, color and content keys.
     */
    private static final String USER_STUB_LABEL = "userStubLabel";

    // INSTRUCTIONS
    private static final String FIRST_CONTACT_DETAILS = "firstContactDetails";
    private static final String FIRST_TIP = "firstTip";

    // PUSH NOTIFICATION
    public static final String SETTINGS_PUSH_NOTIF = "pref_key_pushnotif";

}
