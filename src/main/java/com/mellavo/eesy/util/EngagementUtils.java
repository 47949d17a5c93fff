/*
 * Sends engagement data to Cloud Functions endpoints and reads count results back. Each public
 * method builds a base URL from the current Firebase project id, adds the event code from
 * preferences and the signed-in user's id from the activity, then passes the URL to a private
 * runner. The runners start a PostTask or GetTask on the AsyncTask thread pool, and the response
 * reaches the optional EngagementListener on completion. The overloads only fill missing arguments
 * with null before calling the fullest form.
 */
package com.mellavo.eesy.util;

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

/**
 * Utilities for the Firebase POST and GET API calls.
 */

public class EngagementUtils {

    public static final String CATEGORY_RATE = "rate"; // Ex. rate
    public static final String CATEGORY_COUNT_PAGEVISIT_EXPERT = "expert";
    public static final String CATEGORY_COUNT_PAGEVISIT_EXHIBITOR = "exhibitor";
    public static final String CATEGORY_COUNT_PAGEVISIT_PARTNER = "partner";
    public static final String CATEGORY_COUNT_MATERIAL_SPONSOR = "sponsor";
    public static final String CATEGORY_COUNT_MATERIAL_SPEAKER = "speaker";
    public static final String CATEGORY_COUNT_CAM_FILTER = "camfilter";
    public static final String CATEGORY_COUNT_CONTACTS = "contacts";
    public static final String ROLE_ORGANIZER = "organizer";
    public static final String ROLE_SPEAKER = "speaker";
    public static final String ROLE_PARTICIPANT = "participant";
    public static final String ROLE_SPONSOR = "sponsor";
    public static final String TYPE_SESSION = "session";
    public static final String TYPE_SPEAKER = "speaker";
    /**
     * Every endpoint URL is PRE_DOMAIN, then the project id, then one of the three suffixes below.
     */
    private static final String DIV = "/";
    private static final String PRE_DOMAIN = "https://us-central1-";
    private static final String POST_DOMAIN_COUNT = ".cloudfunctions.net/analytics/postCount";
    private static final String POST_DOMAIN_RATE = ".cloudfunctions.net/analytics/postRate";
    private static final String GET_DOMAIN_COUNT = ".cloudfunctions.net/count/getCount";

    /**
     * Receives the raw response text, which may be null; it is called even when the task reports
     * an error.
     */
    public interface EngagementListener {
        void onTaskComplete(String response);
    }

    public static void postCountApi(BaseActivity activity, String category, String customMessage) {
        postCountApi(activity, null, category, customMessage, null, null, null, null);
    }

    public static void postCountApi(BaseActivity activity, EngagementListener engagementListener, String category,
                                    String customMessage) {
        postCountApi(activity, engagementListener, category, customMessage, null, null, null, null);
    }

    public static void postCountApi(BaseActivity activity, EngagementListener engagementListener, String category,
                                    String customMessage, String objectId, String name) {
        postCountApi(activity, engagementListener, category, customMessage, objectId, name, null, null);
    }

    /**
     * category must be non-null, because a switch on a null String throws.
     */
    public static void postCountApi(BaseActivity activity, EngagementListener engagementListener, String category,
                                    String customMessage, String objectId, String name, String messageSuccessful, String messageFailure) {
        final String MY_PROJECT_ID = FirebaseApp.getInstance().getOptions().getProjectId();

        String baseUrl = PRE_DOMAIN + MY_PROJECT_ID + POST_DOMAIN_COUNT;

        String eventCode = PreferencesWrapper.getEventCode(activity);
        String userId = activity.getFirebaseUserId();

        StringBuilder urlBuilder = new StringBuilder();
        try {
            // Each key name is followed by the output of AppUtils.appendUrlValue; only the last
            // value in the chain is passed true, the others false.
            urlBuilder.append(baseUrl).
                    append("?event").append(AppUtils.appendUrlValue(eventCode, false)).
                    append("userid").append(AppUtils.appendUrlValue(userId, false));
            switch(category) {
                // For contacts the id and name are fixed values, so objectId and name are ignored.
                case CATEGORY_COUNT_CONTACTS:
                    urlBuilder.append("category").append(AppUtils.appendUrlValue(category, false)).
                            append("id").append(AppUtils.appendUrlValue("xcontacts", false)).
                            append("name").append(AppUtils.appendUrlValue(CATEGORY_COUNT_CONTACTS, true));
                    break;
                default:
                    urlBuilder.append("category").append(AppUtils.appendUrlValue(category, false)).
                            append("id").append(AppUtils.appendUrlValue(objectId, false)).
                            append("name").append(AppUtils.appendUrlValue(name, true));
            }
        } catch (UnsupportedEncodingException e) {
            // The exception is only logged, so the request is still sent with whatever part of the
            // URL was built before it.
            PrintException.print(activity, e);
        }

        executePostApi(activity, engagementListener, urlBuilder.toString(), customMessage, messageSuccessful, messageFailure);
    }

    /**
     * The rate request adds type and agendaid keys, and it puts userid after category instead of
     * right after event.
     */
    public static void postRateApi(BaseActivity activity, EngagementListener engagementListener, String category, String type, String customMessage, String agendaId, String name, int rate) {
        final String MY_PROJECT_ID = FirebaseApp.getInstance().getOptions().getProjectId();

        String baseUrl = PRE_DOMAIN + MY_PROJECT_ID + POST_DOMAIN_RATE;

        String eventCode = PreferencesWrapper.getEventCode(activity);
        String userId = activity.getFirebaseUserId();

        StringBuilder urlBuilder = new StringBuilder();
        try {
            switch(category) {
                // The rate case falls into default, so every category produces the same URL shape.
                case CATEGORY_RATE:
                default:
                    urlBuilder.append(baseUrl).
                            append("?event").append(AppUtils.appendUrlValue(eventCode, false)).
                            append("category").append(AppUtils.appendUrlValue(category, false)).
                            append("type").append(AppUtils.appendUrlValue(type, false)).
                            append("userid").append(AppUtils.appendUrlValue(userId, false)).
                            append("agendaid").append(AppUtils.appendUrlValue(agendaId, false)).
                            append("name").append(AppUtils.appendUrlValue(name, false)).
                            append("rate").append(AppUtils.appendUrlValue(rate, true));
            }
        } catch (UnsupportedEncodingException e) {
            PrintException.print(activity, e);
        }

        // No success or failure messages are passed; the runner turns both into empty strings.
        executePostApi(activity, engagementListener, urlBuilder.toString(), customMessage, null, null);
    }

    /**
     * This overload passes a null agendaId, which only the organizer and participant paths leave
     * unused.
     */
    public static void getCountApi(BaseActivity activity, EngagementListener engagementListener, String role) {
        getCountApi(activity, engagementListener, role, null);
    }

    public static void getCountApi(BaseActivity activity, EngagementListener engagementListener, String role, String agendaId) {
        final String MY_PROJECT_ID = FirebaseApp.getInstance().getOptions().getProjectId();

        String baseUrl = PRE_DOMAIN + MY_PROJECT_ID + GET_DOMAIN_COUNT;

        String eventCode = PreferencesWrapper.getEventCode(activity);
        String userId = activity.getFirebaseUserId();

        StringBuilder urlBuilder = new StringBuilder();
        // Values go into path segments without any encoding. For example, role participant with
        // event code E1 and user U1 gives the base URL followed by /participant/E1/U1.
        switch(role) {
            case ROLE_ORGANIZER:
                urlBuilder.append(baseUrl).
                        append(DIV).
                        append(role).
                        append(DIV).
                        append(eventCode);
                break;
            // Speaker and sponsor build the same path shape: role, event code, agenda id, then
            // user id.
            case ROLE_SPEAKER:
                urlBuilder.append(baseUrl).
                        append(DIV).
                        append(role).
                        append(DIV).
                        append(eventCode).
                        append(DIV).
                        append(agendaId).
                        append(DIV).
                        append(userId);
                break;
            case ROLE_PARTICIPANT:
                urlBuilder.append(baseUrl).
                        append(DIV).
                        append(role).
                        append(DIV).
                        append(eventCode).
                        append(DIV).
                        append(userId);
                break;
            case ROLE_SPONSOR:
                urlBuilder.append(baseUrl).
                        append(DIV).
                        append(role).
                        append(DIV).
                        append(eventCode).
                        append(DIV).
                        append(agendaId).
                        append(DIV).
                        append(userId);
                break;
        }

        // A role matching no case leaves the builder empty, so an empty URL is sent.
        executeGetApi(activity, engagementListener, urlBuilder.toString());
    }

    // Execute POST Api
    private static void executePostApi(final BaseActivity activity, final EngagementListener engagementListener, String url, String customMessage, String messageSuccessful, String messageFailure) {
        // The log marks null values as the text NULL so they can be told apart from empty strings.
        DebugLog.w(activity, "executePostApi url:" + (url != null ? url : "NULL") + "|body:" + (customMessage != null ? customMessage : "NULL") + "***");
        // The task gets its arguments in this order: URL, body, success message, failure message,
        // with null messages replaced by empty strings. The thread pool executor lets the request
        // run in parallel with other AsyncTasks instead of waiting in the default serial queue.
        new PostTask(new PostTask.PostTaskCallback() {

            @Override
            public void onTaskCompleted(String errorMessage, String value) {
                DebugLog.w(activity, "executePostApi callbackString:" + (errorMessage != null ? errorMessage : "NULL") + "|apiResponse:" + (value != null ? value : "NULL") + "***");
                // Only an error message that is not blank after trimming is shown, as a long
                // toast.
                if (FormatUtility.isValidTrim(errorMessage)) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                }
                if (engagementListener != null) {
                    engagementListener.onTaskComplete(value);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, customMessage, FormatUtility.isValid(messageSuccessful) ? messageSuccessful : "", FormatUtility.isValid(messageFailure) ? messageFailure : "");
    }

    // Execute GET Api
    private static void executeGetApi(final BaseActivity activity, final EngagementListener engagementListener, String url) {
        DebugLog.w(activity, "executeGetApi url:" + (url != null ? url : "NULL") + "***");
        // The GET callback has no error argument, so no toast is shown, and the listener receives
        // the value as it is.
        new GetTask(new GetTask.GetTaskCallback() {

            @Override
            public void onTaskCompleted(String value) {
                DebugLog.w(activity, "executeGetApi apiResponse:" + (value != null ? value : "NULL") + "***");
                if (engagementListener != null) {
                    engagementListener.onTaskComplete(value);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }
}
