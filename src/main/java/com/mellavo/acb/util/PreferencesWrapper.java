/*
 * Persists app state in three Android SharedPreferences stores. The base file, named by
 * PREFERENCE_FILE_NAME, holds the event code, locale language and stub. An event-scoped file adds
 * "-" plus the stored event code to that name. The default preferences hold remote-config flags,
 * billing, status, label and menu values, the push setting and listeners. Most event-scoped
 * methods first call getEventCode, which reads the base file, and then open the per-event file for
 * that code, so setEventCode must run before event data is written. Most setters use commit and
 * return whether the write was saved. Logout clears the default store and then the event data,
 * clearing the event code last.
 */
package com.mellavo.acb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.acb.data.model.Colors;
import com.mellavo.acb.data.model.Stub;
import com.mellavo.eesylib.util.DebugLog;

/**
 * Every member is static, so callers pass a Context on each call. For most methods a null Context
 * returns a fixed value (false, "", -1, 1, white or null) without touching storage.
 */
public class PreferencesWrapper {
    // Shared Preferences
    private static final String PREFERENCE_FILE_NAME = "preferenceFilename";
    /**
     * Stub label and value live in the base file, which is opened without an extension, so they
     * are not tied to the current event code and clearStub resets them in place.
     */
    private static final String USER_STUB_LABEL = "userStubLabel";
    private static final String USER_STUB_VALUE = "userStubValue";

    /**
     * Event code and locale language are also kept in the base file; the event code stored here
     * names the per-event file that most other methods open.
     */
    private static final String EVENT_CODE = "eventCode";
    private static final String LOCALE_LANGUAGE = "localeLanguage";

    // app key for push notifications
    public static final String SETTINGS_PUSH_NOTIF = "pref_key_pushnotif";

    /**
     * Last-update keys hold the newest timestamp seen for each content type in the per-event file;
     * compareLastUpdate reads them with a default of -1.
     */
    private static final String LAST_UPDATE_AGENDA = "lastUpdateAgenda";
    private static final String LAST_UPDATE_PROPERTIES = "lastUpdateProperties";
    private static final String LAST_UPDATE_FEATURES = "lastUpdateFeatures";
    private static final String LAST_UPDATE_TABS = "lastUpdateTabs";

    /**
     * Frame count kept in the per-event file; getFramesCount reads 1 when nothing was stored.
     */
    private static final String CAMERA_FRAMES_COUNT = "cameraFramesCount";

    /**
     * Ten keys for five filter slots, F0 to F4, each with a portrait URL and a thumbnail URL. They
     * are written through setPreferencesString into the per-event file and blanked together by
     * clearCameraFilters.
     */
    private static final String CAMERA_FILTER_F0_PORT_URL = "f0PortUrlKey";
    private static final String CAMERA_FILTER_F0_THUMB_URL = "f0ThumbUrlKey";
    private static final String CAMERA_FILTER_F1_PORT_URL = "f1PortUrlKey";
    private static final String CAMERA_FILTER_F1_THUMB_URL = "f1ThumbUrlKey";
    private static final String CAMERA_FILTER_F2_PORT_URL = "f2PortUrlKey";
    private static final String CAMERA_FILTER_F2_THUMB_URL = "f2ThumbUrlKey";
    private static final String CAMERA_FILTER_F3_PORT_URL = "f3PortUrlKey";
    private static final String CAMERA_FILTER_F3_THUMB_URL = "f3ThumbUrlKey";
    private static final String CAMERA_FILTER_F4_PORT_URL = "f4PortUrlKey";
    private static final String CAMERA_FILTER_F4_THUMB_URL = "f4ThumbUrlKey";

    /**
     * Content keys cache strings in the per-event file; the agenda key is extended with the start
     * and end times, so each time range gets its own entry.
     */
    private static final String CONTENT_AGENDA = "contentAgenda";
    private static final String CONTENT_PROPERTIES = "contentProperties";
    private static final String CONTENT_INFO_FEATURES = "contentInfoFeatures";
    private static final String CONTENT_PROF_FEATURES = "contentProfFeatures";
    private static final String CONTENT_TABS = "contentTabs";

    /**
     * Color keys hold hex strings stored without '#', with "" meaning unset, in the per-event
     * file.
     */
    private static final String COLOR_PRIMARY = "colorPrimary";
    private static final String COLOR_SECONDARY = "colorSecondary";
    private static final String COLOR_ONGOING = "colorOnGoing";
    private static final String COLOR_HEADER_TITLE = "colorHeaderTitle";
    private static final String COLOR_HEADER_LABEL = "colorHeaderLabel";

    /**
     * One-shot flags that are set to true once and read with a default of false.
     */
    private static final String FIRST_CONTACT_DETAILS = "firstContactDetails";
    private static final String FIRST_TIP = "firstTip";

    /**
     * Time in whole seconds since the epoch, written by setTimestamp.
     */
    private static final String LAST_TIMESTAMP = "lastTimestamp";


    /**
     * Opens the base file with no extension; getEventCode, the stub and the locale language all
     * use this form.
     */
    private static SharedPreferences getSharedPreferencesMethod(Context context) {
        return getSharedPreferencesMethod(context, null);
    }

    /**
     * Builds the file name as PREFERENCE_FILE_NAME, adding "-" and the extension only when
     * FormatUtility.isValidTrim accepts it. For an event code "abc" the file is
     * "preferenceFilename-abc". A null extension, or one the check rejects, falls back to the base
     * file itself, so event-scoped keys then sit next to the event code. Returns null for a null
     * Context, which callers avoid by checking the Context first.
     */
    private static SharedPreferences getSharedPreferencesMethod(Context context, String extension) {
        if (context != null) {
            DebugLog.w(context, "getSharedPreferencesMethod extension:" + (extension != null ? extension : "NULL") + "***");
            return context.getSharedPreferences(PREFERENCE_FILE_NAME + (FormatUtility.isValidTrim(extension) ? "-" + extension : ""), Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Returns the app-wide default preferences used for remote config, billing, status, label and
     * menu values; a null Context gives null.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        if (context != null) return PreferenceManager.getDefaultSharedPreferences(context);
        return null;
    }

    /**
     * Writes a string under any key into the per-event file chosen by the current event code and
     * returns the commit result.
     */
    public static boolean setPreferencesString(Context context, String key, String value) {
        if (context == null) return false;
        DebugLog.w(context, "setPreferencesString key:" + (key != null ? key : "NULL") + "|value:" + (value != null ? value : "NULL") + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putString(key, value).commit();
    }

    /**
     * Reads from the same per-event file. It returns "" both for a missing key and for a null
     * Context, so callers cannot tell those apart from a stored empty string.
     */
    public static String getPreferencesString(Context context, String key) {
        if (context == null) return "";
        String value = getSharedPreferencesMethod(context, getEventCode(context)).getString(key, "");
        DebugLog.w(context, "getPreferencesString key:" + key + "|value:" + value + "***");
        return value;
    }

    /**
     * Clears the default store with apply, which returns before the disk write finishes. That
     * clear does not touch the base or per-event files, so clearAllEventData handles those
     * afterwards.
     */
    public static void clearAllOnLogout(Context context) {
        // Clear default shared preferences
        getDefaultSharedPreferences(context).edit().clear().apply();
        // Clear event data shared preferences
        clearAllEventData(context);
    }

    public static boolean clearAllEventData(Context context) {
        DebugLog.w(context, "clearAllEventData");
        boolean success = true;
        // Each &= runs its call even after an earlier step has failed, because &= on booleans does
        // not short-circuit, so every clear step is attempted.
        success &= clearCameraFilters(context);
        success &= clearColors(context);
        success &= clearStub(context);
        // setContentTabs returns false when the stored tabs already equal "", for example on a
        // second clear in a row. In that case success comes back false even though every write
        // that was attempted worked.
        success &= setContentTabs(context, "");
        // Must run last: the filter, color and tabs steps each look up the event code to choose
        // their file, and clearing the code first would make them clear the base file instead.
        success &= clearEventCode(context);
        DebugLog.w(context, "clearAllEventData success:" + success + "***");
        return success;
    }

    /**
     * Stores label and value in the base file in one commit; a null stub is rejected without
     * writing.
     */
    public static boolean setStub(Context context, Stub stub) {
        if (context == null) return false;
        if (stub == null) return false;
        DebugLog.w(context, "setStub stub:" + (stub != null ? stub.label + "--" + stub.value : "NULL") + "***");
        return getSharedPreferencesMethod(context).edit().putString(USER_STUB_LABEL, stub.label).putInt(USER_STUB_VALUE, stub.value).commit();
    }

    /**
     * Reads both fields from the base file. A Stub is built only when the label passes
     * FormatUtility.isValidTrim or the value is above zero; a value of 0 or less with a label the
     * check rejects yields null.
     */
    public static Stub getStub(Context context) {
        if (context == null) return null;
        String stubLabel = getSharedPreferencesMethod(context).getString(USER_STUB_LABEL, "");
        int stubValue = getSharedPreferencesMethod(context).getInt(USER_STUB_VALUE, 0);
        Stub stub = null;
        if (FormatUtility.isValidTrim(stubLabel) || stubValue > 0) {
            stub = new Stub(stubLabel, stubValue);
        }
        DebugLog.w(context, "getStub stub:" + (stub != null ? stub.label + "--" + stub.value : "NULL") + "***");
        return stub;
    }

    /**
     * Builds a Stub from the stored label and value, which default to "" and 0, and returns
     * whatever Stub.decrement reports.
     */
    public static boolean decrementStub(Context context) {
        if (context == null) return false;
        String stubLabel = getSharedPreferencesMethod(context).getString(USER_STUB_LABEL, "");
        int stubValue = getSharedPreferencesMethod(context).getInt(USER_STUB_VALUE, 0);
        Stub stub = new Stub(stubLabel, stubValue);
        return stub.decrement();
    }

    /**
     * Resets by writing an empty label and a zero value through setStub rather than removing the
     * keys.
     */
    public static boolean clearStub(Context context) {
        return setStub(context, new Stub("", 0));
    }

    /**
     * Rejects codes that FormatUtility.isValidTrim refuses, so the code can only be blanked
     * through clearEventCode. Changing the code switches every later event-scoped read and write
     * to another file. The previous file keeps its data and is used again if the same code is set
     * later.
     */
    public static boolean setEventCode(Context context, String eventCode) {
        if (context == null) return false;
        if (!FormatUtility.isValidTrim(eventCode)) return false;
        DebugLog.w(context, "setEventCode eventCode:" + eventCode + "***");
        return getSharedPreferencesMethod(context).edit().putString(EVENT_CODE, eventCode).commit();
    }

    /**
     * Called by nearly every event-scoped method to pick the file name; returns "" when no code is
     * stored.
     */
    public static String getEventCode(Context context) {
        if (context == null) return "";
        String eventCode = getSharedPreferencesMethod(context).getString(EVENT_CODE, "");
        DebugLog.w(context, "getEventCode eventCode:" + eventCode + "***");
        return eventCode;
    }

    /**
     * Writes "" instead of removing the key, so getEventCode then returns "". Later event-scoped
     * calls go to whichever file getSharedPreferencesMethod chooses for "".
     */
    public static boolean clearEventCode(Context context) {
        if (context == null) return false;
        DebugLog.w(context, "clearEventCode");
        return getSharedPreferencesMethod(context).edit().putString(EVENT_CODE, "").commit();
    }

    /**
     * Like setEventCode, this rejects values that FormatUtility.isValidTrim refuses and stores
     * them in the base file. The language therefore survives clearAllEventData, which never writes
     * this key.
     */
    public static boolean setLocaleLanguage(Context context, String language) {
        if (context == null) return false;
        if (!FormatUtility.isValidTrim(language)) return false;
        DebugLog.w(context, "setLocaleLanguage language:" + language + "***");
        return getSharedPreferencesMethod(context).edit().putString(LOCALE_LANGUAGE, language).commit();
    }

    /**
     * Returns "" when unset, leaving the fallback language to the caller.
     */
    public static String getLocaleLanguage(Context context) {
        if (context == null) return "";
        String language = getSharedPreferencesMethod(context).getString(LOCALE_LANGUAGE, "");
        DebugLog.w(context, "getLocaleLanguage language:" + language + "***");
        return language;
    }

    /**
     * Writes the timestamp under the given key in the per-event file; compareLastUpdate calls it
     * after its newer-than check.
     */
    private static boolean setLastUpdate(Context context, String key, long timestamp) {
        if (context == null) return false;
        DebugLog.w(context, "setLastUpdate key:" + (key != null ? key : "NULL") + "|timestamp:" + timestamp + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putLong(key, timestamp).commit();
    }

    /**
     * Returns true only when the new timestamp is strictly newer than the stored one and the write
     * was saved, so true means the content should be refreshed. Because the default is -1, the
     * first call with any timestamp of 0 or more succeeds. Example: with 100 stored, a new value
     * of 150 writes 150 and returns true. Calling again with 150 finds 150 < 150 false and returns
     * false without writing. A value of 120 also returns false and leaves 150 in place.
     */
    public static boolean compareLastUpdate(Context context, String key, long newTimestamp) {
        if (context == null) return false;
        long timestamp = getSharedPreferencesMethod(context, getEventCode(context)).getLong(key, -1);
        DebugLog.w(context, "compareLastUpdate key:" + (key != null ? key : "NULL") + "|newTimestamp:" + newTimestamp + "|timestamp:" + timestamp + "***");
        if (timestamp < newTimestamp) {
            boolean setLastUpdate = setLastUpdate(context, key, newTimestamp);
            DebugLog.w(context, "compareLastUpdate setLastUpdate:" + setLastUpdate + "***");
            return setLastUpdate;
        }
        DebugLog.w(context, "compareLastUpdate setLastUpdate:false***");
        return false;
    }

    /**
     * These four wrappers each pass a fixed key to compareLastUpdate, so each content type keeps
     * its own timestamp.
     */
    public static boolean compareLastUpdateAgenda(Context context, long newTimestamp) {
        return compareLastUpdate(context, LAST_UPDATE_AGENDA, newTimestamp);
    }

    public static boolean compareLastUpdateProperties(Context context, long newTimestamp) {
        return compareLastUpdate(context, LAST_UPDATE_PROPERTIES, newTimestamp);
    }

    public static boolean compareLastUpdateFeatures(Context context, long newTimestamp) {
        return compareLastUpdate(context, LAST_UPDATE_FEATURES, newTimestamp);
    }

    public static boolean compareLastUpdateTabs(Context context, long newTimestamp) {
        return compareLastUpdate(context, LAST_UPDATE_TABS, newTimestamp);
    }

    /**
     * Writes any content key into the per-event file; unlike the typed setters below, it does not
     * skip unchanged content.
     */
    public static boolean setContent(Context context, String key, String content) {
        if (context == null) return false;
        DebugLog.w(context, "setContent key:" + (key != null ? key : "NULL") + "|content:" + (content != null ? content : "NULL") + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putString(key, content).commit();
    }

    /**
     * Returns null only for a null Context and "" for a missing key, which the typed setters rely
     * on when comparing old and new content.
     */
    public static String getContent(Context context, String key) {
        if (context == null) return null;
        String content = getSharedPreferencesMethod(context, getEventCode(context)).getString(key, "");
        DebugLog.w(context, "getContent key:" + (key != null ? key : "NULL") + "|content:" + (content != null ? content : "NULL") + "***");
        return content;
    }

    /**
     * Reads the current content for the same time range and writes only when it differs, so false
     * means either the content is unchanged or the commit failed. Example: timeStart 1000 and
     * timeEnd 2000 use the key "contentAgenda-1000-2000". A null content is never counted as the
     * same, so it always reaches setContent.
     */
    public static boolean setContentAgenda(Context context, long timeStart, long timeEnd, String content) {
        String oldContent = getContentAgenda(context, timeStart, timeEnd);
        boolean isSameContent = (oldContent != null && content != null && oldContent.contentEquals(content));
        DebugLog.w(context, "setContentAgenda isSameContent:" + isSameContent + "|timeStart:" + timeStart + "|timeEnd:" + timeEnd + "|content:" + (content != null ? content : "NULL") + "***");
        if (!isSameContent) {
            return setContent(context, CONTENT_AGENDA + "-" + timeStart + "-" + timeEnd, content);
        }
        return false;
    }

    /**
     * Applies the same skip-if-unchanged rule under a single fixed key. Storing "" when nothing is
     * stored returns false, because getContent already reports "" for a missing key.
     */
    public static boolean setContentProperties(Context context, String content) {
        String oldContent = getContentProperties(context);
        boolean isSameContent = (oldContent != null && content != null && oldContent.contentEquals(content));
        DebugLog.w(context, "setContentProperties isSameContent:" + isSameContent + "|content:" + (content != null ? content : "NULL") + "***");
        if (!isSameContent) {
            return setContent(context, CONTENT_PROPERTIES, content);
        }
        return false;
    }

    /**
     * Same skip-if-unchanged rule, under the info features key.
     */
    public static boolean setContentInfoFeatures(Context context, String content) {
        String oldContent = getContentInfoFeatures(context);
        boolean isSameContent = (oldContent != null && content != null && oldContent.contentEquals(content));
        DebugLog.w(context, "setContentInfoFeatures isSameContent:" + isSameContent + "|content:" + (content != null ? content : "NULL") + "***");
        if (!isSameContent) {
            return setContent(context, CONTENT_INFO_FEATURES, content);
        }
        return false;
    }

    /**
     * Same skip-if-unchanged rule, under the prof features key.
     */
    public static boolean setContentProfFeatures(Context context, String content) {
        String oldContent = getContentProfFeatures(context);
        boolean isSameContent = (oldContent != null && content != null && oldContent.contentEquals(content));
        DebugLog.w(context, "setContentProfFeatures isSameContent:" + isSameContent + "|content:" + (content != null ? content : "NULL") + "***");
        if (!isSameContent) {
            return setContent(context, CONTENT_PROF_FEATURES, content);
        }
        return false;
    }

    /**
     * Same skip-if-unchanged rule, under the tabs key; clearAllEventData also calls it with "".
     */
    public static boolean setContentTabs(Context context, String content) {
        String oldContent = getContentTabs(context);
        boolean isSameContent = (oldContent != null && content != null && oldContent.contentEquals(content));
        DebugLog.w(context, "setContentTabs isSameContent:" + isSameContent + "|content:" + (content != null ? content : "NULL") + "***");
        if (!isSameContent) {
            return setContent(context, CONTENT_TABS, content);
        }
        return false;
    }

    /**
     * Builds the same "contentAgenda-start-end" key as setContentAgenda, so reads find a write
     * only when both use identical times.
     */
    public static String getContentAgenda(Context context, long timeStart, long timeEnd) {
        return getContent(context, CONTENT_AGENDA + "-" + timeStart + "-" + timeEnd);
    }

    public static String getContentProperties(Context context) {
        return getContent(context, CONTENT_PROPERTIES);
    }

    public static String getContentInfoFeatures(Context context) {
        return getContent(context, CONTENT_INFO_FEATURES);
    }

    public static String getContentProfFeatures(Context context) {
        return getContent(context, CONTENT_PROF_FEATURES);
    }

    public static String getContentTabs(Context context) {
        return getContent(context, CONTENT_TABS);
    }

    /**
     * Rejects zero and negative counts, keeping the stored count at 1 or more, which matches the
     * default that getFramesCount returns.
     */
    public static boolean setFramesCount(Context context, int framesCount) {
        if (context == null) return false;
        if (framesCount <= 0) return false;
        DebugLog.w(context, "setFramesCount framesCount:" + framesCount + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putInt(CAMERA_FRAMES_COUNT, framesCount).commit();
    }

    /**
     * Falls back to 1 for a null Context or when no count was stored.
     */
    public static int getFramesCount(Context context) {
        if (context == null) return 1;
        int framesCount = getSharedPreferencesMethod(context, getEventCode(context)).getInt(CAMERA_FRAMES_COUNT, 1);
        DebugLog.w(context, "getFramesCount framesCount:" + framesCount + "***");
        return framesCount;
    }

    /**
     * Each slot and URL kind has one setter and one getter that delegate to setPreferencesString
     * or getPreferencesString with its key, so all ten values share the per-event file of the
     * current event code.
     */
    public static boolean setPortUrlF0(Context context, String f0PortUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F0_PORT_URL, f0PortUrl);
    }

    public static boolean setThumbUrlF0(Context context, String f0ThumbUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F0_THUMB_URL, f0ThumbUrl);
    }

    public static boolean setPortUrlF1(Context context, String f1PortUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F1_PORT_URL, f1PortUrl);
    }

    public static boolean setThumbUrlF1(Context context, String f1ThumbUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F1_THUMB_URL, f1ThumbUrl);
    }

    public static boolean setPortUrlF2(Context context, String f2PortUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F2_PORT_URL, f2PortUrl);
    }

    public static boolean setThumbUrlF2(Context context, String f2ThumbUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F2_THUMB_URL, f2ThumbUrl);
    }

    public static boolean setPortUrlF3(Context context, String f3PortUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F3_PORT_URL, f3PortUrl);
    }

    public static boolean setThumbUrlF3(Context context, String f3ThumbUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F3_THUMB_URL, f3ThumbUrl);
    }

    public static boolean setPortUrlF4(Context context, String f4PortUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F4_PORT_URL, f4PortUrl);
    }

    public static boolean setThumbUrlF4(Context context, String f4ThumbUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F4_THUMB_URL, f4ThumbUrl);
    }

    /**
     * The getters return "" for a slot that was never set and after clearCameraFilters.
     */
    public static String getPortUrlF0(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F0_PORT_URL);
    }

    public static String getPortUrlF1(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F1_PORT_URL);
    }

    public static String getPortUrlF2(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F2_PORT_URL);
    }

    public static String getPortUrlF3(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F3_PORT_URL);
    }

    public static String getPortUrlF4(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F4_PORT_URL);
    }

    public static String getThumbUrlF0(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F0_THUMB_URL);
    }

    public static String getThumbUrlF1(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F1_THUMB_URL);
    }

    public static String getThumbUrlF2(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F2_THUMB_URL);
    }

    public static String getThumbUrlF3(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F3_THUMB_URL);
    }

    public static String getThumbUrlF4(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F4_THUMB_URL);
    }

    /**
     * Blanks all ten filter keys in one editor so they are committed together; the keys are set to
     * "" rather than removed, which reads the same through getPreferencesString.
     */
    public static boolean clearCameraFilters(Context context) {
        if (context == null) return false;
        DebugLog.w(context, "clearCameraFilters");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit()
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

    /**
     * Unpacks a Colors object into the five-string overload; a null object returns false without
     * writing.
     */
    public static boolean setColors(Context context, Colors colors) {
        if (colors == null) return false;
        return setColors(context, colors.primaryColor, colors.secondaryColor, colors.onGoingColor, colors.headerTitleColor, colors.headerLabelColor);
    }

    /**
     * Strips every '#' from each color so the values are stored as bare hex. Example: "#1A2B3C" is
     * stored as "1A2B3C". A null color is stored as "", which the getters read as white.
     */
    public static boolean setColors(Context context, String primaryColor, String secondaryColor, String onGoingColor, String headerTitleColor, String headerLabelColor) {
        if (context == null) return false;
        String finalPrimaryColor = primaryColor != null ? primaryColor.replace("#", "").replaceAll("#", "").replaceFirst("#", "").replaceAll("\\#", "").replaceFirst("\\#", "") : null;
        String finalSecondaryColor = secondaryColor != null ? secondaryColor.replace("#", "").replaceAll("#", "").replaceFirst("#", "").replaceAll("\\#", "").replaceFirst("\\#", "") : null;
        String finalOnGoingColor = onGoingColor != null ? onGoingColor.replace("#", "").replaceAll("#", "").replaceFirst("#", "").replaceAll("\\#", "").replaceFirst("\\#", "") : null;
        String finalHeaderTitleColor = headerTitleColor != null ? headerTitleColor.replace("#", "").replaceAll("#", "").replaceFirst("#", "").replaceAll("\\#", "").replaceFirst("\\#", "") : null;
        String finalLeaderLabelColor = headerLabelColor != null ? headerLabelColor.replace("#", "").replaceAll("#", "").replaceFirst("#", "").replaceAll("\\#", "").replaceFirst("\\#", "") : null;
        DebugLog.w(context, "setColors primaryColor:" + (primaryColor != null ? primaryColor : "NULL") + "|finalPrimaryColor:" + (finalPrimaryColor != null ? finalPrimaryColor : "NULL") + "|secondaryColor:" + (secondaryColor != null ? secondaryColor : "NULL") + "|finalSecondaryColor:" + (finalSecondaryColor != null ? finalSecondaryColor : "NULL") + "|onGoingColor:" + (onGoingColor != null ? onGoingColor : "NULL") + "|finalOnGoingColor:" + (finalOnGoingColor != null ? finalOnGoingColor : "NULL") + "|headerTitleColor:" + (headerTitleColor != null ? headerTitleColor : "NULL") + "|finalHeaderTitleColor:" + (finalHeaderTitleColor != null ? finalHeaderTitleColor : "NULL") + "|headerLabelColor:" + (headerLabelColor != null ? headerLabelColor : "NULL") + "|finalLeaderLabelColor:" + (finalLeaderLabelColor != null ? finalLeaderLabelColor : "NULL") + "***");
        // All five keys go through one editor and one commit, so the getters read a color set that
        // was saved together.
        return getSharedPreferencesMethod(context, getEventCode(context)).edit()
                .putString(COLOR_PRIMARY, finalPrimaryColor != null ? finalPrimaryColor : "")
                .putString(COLOR_SECONDARY, finalSecondaryColor != null ? finalSecondaryColor : "")
                .putString(COLOR_ONGOING, finalOnGoingColor != null ? finalOnGoingColor : "")
                .putString(COLOR_HEADER_TITLE, finalHeaderTitleColor != null ? finalHeaderTitleColor : "")
                .putString(COLOR_HEADER_LABEL, finalLeaderLabelColor != null ? finalLeaderLabelColor : "")
                .commit();
    }

    /**
     * Returns opaque white (0xFFFFFFFF) for a null Context; otherwise passes the stored string to
     * getIntColor. The other four color getters work the same way on their own keys.
     */
    public static int getPrimaryColorInt(Context context) {
        if (context == null) return 0xFFFFFFFF;
        String colorString = getSharedPreferencesMethod(context, getEventCode(context)).getString(COLOR_PRIMARY, "");
        DebugLog.w(context, "getPrimaryColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getSecondaryColorInt(Context context) {
        if (context == null) return 0xFFFFFFFF;
        String colorString = getSharedPreferencesMethod(context, getEventCode(context)).getString(COLOR_SECONDARY, "");
        DebugLog.w(context, "getSecondaryColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getOnGoingColorInt(Context context) {
        if (context == null) return 0xFFFFFFFF;
        String colorString = getSharedPreferencesMethod(context, getEventCode(context)).getString(COLOR_ONGOING, "");
        DebugLog.w(context, "getOnGoingColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getHeaderTitleColorInt(Context context) {
        if (context == null) return 0xFFFFFFFF;
        String colorString = getSharedPreferencesMethod(context, getEventCode(context)).getString(COLOR_HEADER_TITLE, "");
        DebugLog.w(context, "getHeaderTitleColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getHeaderLabelColorInt(Context context) {
        if (context == null) return 0xFFFFFFFF;
        String colorString = getSharedPreferencesMethod(context, getEventCode(context)).getString(COLOR_HEADER_LABEL, "");
        DebugLog.w(context, "getHeaderLabelColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    /**
     * Puts back the '#' that setColors stripped, then calls Color.parseColor, which throws
     * IllegalArgumentException for text it cannot parse. Example: "FF0000" becomes "#FF0000" and
     * yields 0xFFFF0000, because a six-digit value gets full alpha. Only an exact "" counts as
     * unset and gives white.
     */
    private static int getIntColor(Context context, String colorString) {
        if (colorString.contentEquals("")) return 0xFFFFFFFF;
        int colorInt = Color.parseColor("#" + colorString);
        DebugLog.w(context, "getIntColor colorString:" + colorString + "|colorInt:" + colorInt + "***");
        return colorInt;
    }

    /**
     * Blanks all five color keys in one commit, after which every color getter returns white.
     */
    public static boolean clearColors(Context context) {
        if (context == null) return false;
        DebugLog.w(context, "clearColors");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putString(COLOR_PRIMARY, "").putString(COLOR_SECONDARY, "").putString(COLOR_ONGOING, "").putString(COLOR_HEADER_TITLE, "").putString(COLOR_HEADER_LABEL, "").commit();
    }

    // Set number of questions per agenda id
    public static boolean setQuestionAgendaCounter(Context context, String agendaId, int newQuestionsCount) {
        if (context == null) return false;
        // Blank ids are rejected, so incrementQuestionAgendaCounter with such an id also returns
        // false. The agendaId itself is the key in the per-event file.
        if (!FormatUtility.isValidTrim(agendaId)) return false;
        DebugLog.w(context, "setQuestionAgendaCounter agendaId:" + agendaId + "|newQuestionsCount:" + newQuestionsCount + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putInt(agendaId, newQuestionsCount).commit();
    }

    // Get number of questions per agenda id
    public static int getQuestionAgendaCounter(Context context, String agendaId) {
        // -1 signals a null Context, while an id that was never stored reads 0.
        if (context == null) return -1;
        return getSharedPreferencesMethod(context, getEventCode(context)).getInt(agendaId, 0);
    }

    // Add to number of questions per agenda id
    public static boolean incrementQuestionAgendaCounter(Context context, String agendaId) {
        if (context == null) return false;
        // Reads the count, adds one and writes it back. Example: a stored 2 is saved as 3, and a
        // missing id reads 0 and becomes 1. The Context check above keeps the null-Context -1 from
        // being incremented.
        int count = getQuestionAgendaCounter(context, agendaId);
        return setQuestionAgendaCounter(context, agendaId, ++count);
    }

    // Clear number of questions per agenda id
    public static boolean clearQuestionAgendaCounter(Context context, String agendaId) {
        // Writes 0 rather than removing the key, which getQuestionAgendaCounter reads the same way
        // as a missing id.
        DebugLog.w(context, "clearQuestionAgendaCounter agendaId:" + agendaId + "***");
        return setQuestionAgendaCounter(context, agendaId, 0);
    }

    /**
     * Stores true under a key chosen by the caller in the per-event file; this class only ever
     * sets the flag to true.
     */
    public static boolean setRegistered(Context context, String key) {
        if (context == null) return false;
        DebugLog.w(context, "setRegistered");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putBoolean(key, true).commit();
    }

    /**
     * Reads false for a key that was never set or under a different event code.
     */
    public static boolean isRegistered(Context context, String key) {
        if (context == null) return false;
        boolean isRegistered = getSharedPreferencesMethod(context, getEventCode(context)).getBoolean(key, false);
        DebugLog.w(context, "isRegistered isRegistered:" + isRegistered + "***");
        return isRegistered;
    }

    /**
     * Sets FIRST_CONTACT_DETAILS to true for the current event; the getter reads false until then,
     * and a different event code starts at false again.
     */
    public static boolean setFirstContactDetails(Context context) {
        if (context == null) return false;
        DebugLog.w(context, "setFirstContactDetails");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putBoolean(FIRST_CONTACT_DETAILS, true).commit();
    }

    public static boolean getFirstContactDetails(Context context) {
        if (context == null) return false;
        return getSharedPreferencesMethod(context, getEventCode(context)).getBoolean(FIRST_CONTACT_DETAILS, false);
    }

    /**
     * Sets FIRST_TIP to true for the current event; like the contact-details flag, it is scoped by
     * event code and defaults to false.
     */
    public static boolean setFirstTip(Context context) {
        if (context == null) return false;
        DebugLog.w(context, "setFirstTip");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putBoolean(FIRST_TIP, true).commit();
    }

    public static boolean getFirstTip(Context context) {
        if (context == null) return false;
        return getSharedPreferencesMethod(context, getEventCode(context)).getBoolean(FIRST_TIP, false);
    }

    public static boolean setTimestamp(Context context) {
        if (context == null) return false;
        // Integer division drops the milliseconds: a currentTimeMillis of 12345678 is stored as
        // 12345.
        long timestamp = System.currentTimeMillis() / 1000;
        DebugLog.w(context, "setTimestamp timestamp:" + timestamp + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putLong(LAST_TIMESTAMP, timestamp).commit();
    }

    /**
     * -1 means no timestamp was stored or the Context is null.
     */
    public static long getTimestamp(Context context) {
        if (context == null) return -1;
        return getSharedPreferencesMethod(context, getEventCode(context)).getLong(LAST_TIMESTAMP, -1);
    }

    /**
     * Copies five Remote Config booleans into the default store together with an "is_config_set"
     * marker, using apply so the write finishes in the background. These keys are not scoped by
     * event code, and clearAllOnLogout removes them.
     */
    public static void saveConfig(Context context, FirebaseRemoteConfig config) {
        if (context == null) return;
        DebugLog.w(context, "saveConfig");
        getDefaultSharedPreferences(context).edit()
                .putBoolean("is_config_set", true)
                .putBoolean("enable_login_via_sns", config.getBoolean("enable_login_via_sns"))
                .putBoolean("enable_profile_qr", config.getBoolean("enable_profile_qr"))
                .putBoolean("enable_profile_mysched", config.getBoolean("enable_profile_mysched"))
                .putBoolean("enable_profile_materials", config.getBoolean("enable_profile_materials"))
                .putBoolean("enable_profile_logout", config.getBoolean("enable_profile_logout"))
                .apply();
    }

    /**
     * Reads true once saveConfig has run since the last clear of the default store.
     */
    public static boolean isConfigSet(Context context) {
        if (context == null) return false;
        boolean isConfigSet = getDefaultSharedPreferences(context).getBoolean("is_config_set", false);
        DebugLog.w(context, "isConfigSet isConfigSet:" + isConfigSet + "***");
        return isConfigSet;
    }

    /**
     * Defaults to true until saveConfig has stored the flag.
     */
    public static boolean isSnsLogin(Context context) {
        if (context == null) return false;
        boolean isSnsLogin = getDefaultSharedPreferences(context).getBoolean("enable_login_via_sns", true);
        DebugLog.w(context, "isSnsLogin isSnsLogin:" + isSnsLogin + "***");
        return isSnsLogin;
    }

    /**
     * Reads the "enable_profile_mysched" flag that saveConfig copied, defaulting to true.
     */
    public static boolean isBookmarkAllowed(Context context) {
        if (context == null) return false;
        boolean isBookmarkAllowed = getDefaultSharedPreferences(context).getBoolean("enable_profile_mysched", true);
        DebugLog.w(context, "isBookmarkAllowed isBookmarkAllowed:" + isBookmarkAllowed + "***");
        return isBookmarkAllowed;
    }

    /**
     * Billing, status and label values live in the default store under keys chosen by the caller,
     * so they are not scoped by event code and are removed by clearAllOnLogout.
     */
    public static boolean setInfoBilling(Context context, String billing, long value) {
        if (context == null) return false;
        DebugLog.w(context, "setInfoBilling billing:" + (billing != null ? billing : "NULL") + "|value:" + value + "***");
        return getDefaultSharedPreferences(context).edit().putLong(billing, value).commit();
    }

    /**
     * Returns -1 when the key is unset or the Context is null.
     */
    public static long getInfoBilling(Context context, String billing) {
        if (context == null) return -1;
        long value = getDefaultSharedPreferences(context).getLong(billing, -1);
        DebugLog.w(context, "getInfoBilling value:" + value + "***");
        return value;
    }

    public static boolean setInfoStatus(Context context, String status, boolean value) {
        if (context == null) return false;
        DebugLog.w(context, "setInfoStatus status:" + (status != null ? status : "NULL") + "|value:" + value + "***");
        return getDefaultSharedPreferences(context).edit().putBoolean(status, value).commit();
    }

    public static boolean getInfoStatus(Context context, String status) {
        if (context == null) return false;
        boolean value = getDefaultSharedPreferences(context).getBoolean(status, false);
        DebugLog.w(context, "getInfoStatus value:" + value + "***");
        return value;
    }

    public static boolean setInfoLabel(Context context, String label, String value) {
        if (context == null) return false;
        DebugLog.w(context, "setInfoLabel label:" + (label != null ? label : "NULL") + "|value:" + (value != null ? value : "NULL") + "***");
        return getDefaultSharedPreferences(context).edit().putString(label, value).commit();
    }

    /**
     * A null Context returns "" rather than defaultValue.
     */
    public static String getInfoLabel(Context context, String label, String defaultValue) {
        if (context == null) return "";
        String value = getDefaultSharedPreferences(context).getString(label, defaultValue);
        DebugLog.w(context, "getInfoLabel value:" + value + "***");
        return value;
    }

    /**
     * Both ids are written through one editor with apply, so they change together in the
     * background.
     */
    public static void setPrevCurrentMenuId(Context context, int previousMenuId, int currentMenuId) {
        if (context == null) return;
        DebugLog.w(context, "setPrevCurrentMenuId previousMenuId:" + previousMenuId + "|currentMenuId" + currentMenuId + "***");
        getDefaultSharedPreferences(context).edit()
                .putInt("prev_menu_id", previousMenuId)
                .putInt("curr_menu_id", currentMenuId)
                .apply();
    }

    /**
     * defaultValue is returned both for a null Context and for an unset id.
     */
    public static int getCurrentMenuId(Context context, int defaultValue) {
        if (context == null) return defaultValue;
        int menuId = getDefaultSharedPreferences(context).getInt("curr_menu_id", defaultValue);
        DebugLog.w(context, "getCurrentMenuId menuId:" + menuId + "***");
        return menuId;
    }

    public static int getPrevMenuId(Context context, int defaultValue) {
        if (context == null) return defaultValue;
        int menuId = getDefaultSharedPreferences(context).getInt("prev_menu_id", defaultValue);
        DebugLog.w(context, "getPrevMenuId menuId:" + menuId + "***");
        return menuId;
    }

    /**
     * Defaults to true when the key is absent from the default store.
     */
    public static boolean isPushNotifEnabled(Context context) {
        DebugLog.w(context, "isPushNotifEnabled");
        return getDefaultSharedPreferences(context).getBoolean(SETTINGS_PUSH_NOTIF, true);
    }

    /**
     * The listener is attached to the default store only, so changes in the base or per-event
     * files are not reported. Pass the same listener instance to
     * unRegisterPreferenceChangeListener to detach it.
     */
    public static void registerPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        DebugLog.w(context, "registerPreferenceChangeListener");
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unRegisterPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        DebugLog.w(context, "unRegisterPreferenceChangeListener");
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
