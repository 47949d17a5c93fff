/*
 * Builds URLs for the Cloud Functions endpoints of the current Firebase project and sends them off
 * on AsyncTask's thread pool. Count and rate posts put their parameters in the query string and
 * send the event string as the request body. Count reads put the role, event code and ids into the
 * path. Nothing is returned directly: a response arrives only through the optional
 * EngagementListener once the task completes. The event code comes from PreferencesWrapper and the
 * user id from the activity.
 */
package com.mellavo.acb.util;

import android.os.AsyncTask;
import android.widget.Toast;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.DebugLog;
import com.google.firebase.FirebaseApp;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.GetTask;
import com.mellavo.eesylib.util.PostTask;
import com.mellavo.eesylib.util.PrintException;

import java.io.UnsupportedEncodingException;

public class EngagementUtils {

    public static final String CATEGORY_COUNT_CONTACTS = "contacts";
    public static final String CATEGORY_COUNT_MATERIAL_SPONSOR = "sponsor";
    public static final String CATEGORY_COUNT_MATERIAL_SPEAKER = "speaker";
    public static final String CATEGORY_COUNT_PAGEVISIT_EXHIBITOR = "exhibitor";
    public static final String CATEGORY_COUNT_PAGEVISIT_PARTNER = "partner";
    public static final String CATEGORY_COUNT_PAGEVISIT_EXPERT = "expert";
    public static final String CATEGORY_COUNT_CAM_FILTER = "camfilter";
    public static final String CATEGORY_RATE = "rate";
    public static final String TYPE_SPEAKER = "speaker";
    public static final String TYPE_SESSION = "session";

    public static final String ROLE_ORGANIZER = "organizer";
    public static final String ROLE_PARTICIPANT = "participant";
    public static final String ROLE_SPEAKER = "speaker";
    public static final String ROLE_SPONSOR = "sponsor";

    private static final String DIV = "/";

    private static final String PRE_DOMAIN = "https://us-central1-";
    private static final String POST_DOMAIN_COUNT = "/analytics/postCount";
    private static final String GET_DOMAIN_COUNT = "/count/getCount";
    private static final String POST_DOMAIN_RATE = "/analytics/postRate";

    // The functions host; the setting acb.functionsUrl points it elsewhere (e.g. http://127.0.0.1:8765).
    private static String functionsUrl(String project) {
        return System.getProperty("acb.functionsUrl", PRE_DOMAIN + project + ".cloudfunctions.net");
    }

    public interface EngagementListener {
        /**
         * This receives the raw response string, which may be null.
         */
        void onTaskComplete(String apiResponse);
    }

    public static void postCountApi(BaseActivity activity, String category, String event) {
        // These shorter overloads pass null for everything they omit: the listener, id, name and
        // the two toast messages.
        postCountApi(activity, null, category, event, null, null, null, null);
    }

    public static void postCountApi(BaseActivity activity, EngagementListener listener, String category, String event) {
        postCountApi(activity, listener, category, event, null, null, null, null);
    }

    public static void postCountApi(BaseActivity activity, EngagementListener listener, String category, String event, String id, String name) {
        postCountApi(activity, listener, category, event, id, name, null, null);
    }

    /**
     * The event argument is not put in the URL; it becomes the POST body. successMsg and errorMsg
     * are passed on to PostTask.
     */
    public static void postCountApi(BaseActivity activity, EngagementListener listener, String category, String event, String id, String name, String successMsg, String errorMsg) {
        String project = FirebaseApp.getInstance().getOptions().getProjectId();
        String url = functionsUrl(project) + POST_DOMAIN_COUNT;
        String eventName = PreferencesWrapper.getEventCode(activity);
        String userid = activity.getFirebaseUserId();
        StringBuilder strUrl = new StringBuilder();
        try {
            // The contacts case has no break. It overwrites id and name with fixed values and then
            // falls through into default, so every category builds the same query shape.
            switch (category) {
                case CATEGORY_COUNT_CONTACTS:
                    id = "xcontacts";
                    name = "contacts";
                default:
                    strUrl.append(url);
                    // The query starts with "?event". Each key is followed by the text returned by
                    // AppUtils.appendUrlValue, and true is passed only for the last key, name.
                    strUrl.append("?event").append(AppUtils.appendUrlValue(eventName, false));
                    strUrl.append("userid").append(AppUtils.appendUrlValue(userid, false));
                    strUrl.append("category").append(AppUtils.appendUrlValue(category, false));
                    strUrl.append("id").append(AppUtils.appendUrlValue(id, false));
                    strUrl.append("name").append(AppUtils.appendUrlValue(name, true));
            }
        } catch (UnsupportedEncodingException e) {
            PrintException.print(activity, e);
        }
        executePostApi(activity, listener, strUrl.toString(), event, successMsg, errorMsg);
    }

    public static void postRateApi(BaseActivity activity, EngagementListener listener, String category, String type, String event, String id, String name, int rate) {
        String project = FirebaseApp.getInstance().getOptions().getProjectId();
        String url = functionsUrl(project) + POST_DOMAIN_RATE;
        String eventName = PreferencesWrapper.getEventCode(activity);
        String userid = activity.getFirebaseUserId();
        StringBuilder strUrl = new StringBuilder();
        try {
            // Only default exists, so every category builds the same URL, with rate appended last
            // and passed with true.
            switch (category) {
                default:
                    strUrl.append(url);
                    strUrl.append("?event").append(AppUtils.appendUrlValue(eventName, false));
                    strUrl.append("category").append(AppUtils.appendUrlValue(category, false));
                    strUrl.append("type").append(AppUtils.appendUrlValue(type, false));
                    strUrl.append("userid").append(AppUtils.appendUrlValue(userid, false));
                    strUrl.append("agendaid").append(AppUtils.appendUrlValue(id, false));
                    strUrl.append("name").append(AppUtils.appendUrlValue(name, false));
                    strUrl.append("rate").append(AppUtils.appendUrlValue(rate, true));
            }
        } catch (UnsupportedEncodingException e) {
            PrintException.print(activity, e);
        }
        // Rate posts never pass toast messages, so PostTask receives empty strings for both.
        executePostApi(activity, listener, strUrl.toString(), event, null, null);
    }

    public static void getCountApi(BaseActivity activity, EngagementListener listener, String userType) {
        getCountApi(activity, listener, userType, null);
    }

    public static void getCountApi(BaseActivity activity, EngagementListener listener, String userType, String id) {
        String project = FirebaseApp.getInstance().getOptions().getProjectId();
        String url = functionsUrl(project) + GET_DOMAIN_COUNT;
        String eventName = PreferencesWrapper.getEventCode(activity);
        String userid = activity.getFirebaseUserId();
        StringBuilder strUrl = new StringBuilder();
        // The role picks the path depth. Organizer gives .../getCount/organizer/<event>, and
        // participant gives .../getCount/participant/<event>/<userid>. Speaker and sponsor both
        // add id before userid; a null id from the three-argument overload is appended as the text
        // "null". Any other role appends nothing, so an empty string is passed as the URL.
        switch (userType) {
            case ROLE_ORGANIZER:
                strUrl.append(url).append(DIV)
                        .append(userType).append(DIV)
                        .append(eventName);
                break;
            case ROLE_PARTICIPANT:
                strUrl.append(url).append(DIV)
                        .append(userType).append(DIV)
                        .append(eventName).append(DIV)
                        .append(userid);
                break;
            case ROLE_SPEAKER:
                strUrl.append(url).append(DIV)
                        .append(userType).append(DIV)
                        .append(eventName).append(DIV)
                        .append(id).append(DIV)
                        .append(userid);
                break;
            case ROLE_SPONSOR:
                strUrl.append(url).append(DIV)
                        .append(userType).append(DIV)
                        .append(eventName).append(DIV)
                        .append(id).append(DIV)
                        .append(userid);
                break;
        }
        executeGetApi(activity, listener, strUrl.toString());
    }

    private static void executePostApi(BaseActivity activity, EngagementListener listener, String url, String body, String successMsg, String errorMsg) {
        // This logs the URL and body, and substitutes "NULL" for null values so the log line is
        // always complete.
        DebugLog.w(activity, "executePostApi url:" + (url != null ? url : "NULL") + "|body:" + (body != null ? body : "NULL") + "***");
        PostTask postTask = new PostTask(new PostTask.PostTaskCallback() {
            @Override
            public void onTaskCompleted(String message, String response) {
                DebugLog.w(activity, "executePostApi callbackString:" + (message != null ? message : "NULL") + "|apiResponse:" + (response != null ? response : "NULL") + "***");
                // A toast appears only when PostTask returns a message with non-whitespace text.
                // The listener, if present, is called whether or not a toast was shown.
                if (FormatUtility.isValidTrim(message)) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                if (listener != null) {
                    listener.onTaskComplete(response);
                }
            }
        });
        // THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queueing on
        // AsyncTask's serial executor. Null or invalid messages are replaced with "", so PostTask
        // always receives four strings in the order url, body, success message, error message.
        postTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, url, body, FormatUtility.isValid(successMsg) ? successMsg : "", FormatUtility.isValid(errorMsg) ? errorMsg : "");
    }

    private static void executeGetApi(BaseActivity activity, EngagementListener listener, String url) {
        DebugLog.w(activity, "executeGetApi url:" + (url != null ? url : "NULL") + "***");
        GetTask getTask = new GetTask(new GetTask.GetTaskCallback() {
            @Override
            public void onTaskCompleted(String response) {
                DebugLog.w(activity, "executeGetApi apiResponse:" + (response != null ? response : "NULL") + "***");
                if (listener != null) {
                    listener.onTaskComplete(response);
                }
            }
        });
        // There is no toast path here: the response goes only to the listener, if one is set.
        getTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

}
