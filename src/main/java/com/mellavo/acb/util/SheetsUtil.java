/*
 * Builds spreadsheet list-feed URLs and an encoded event-code query, and holds column letters and
 * form field keys for other code. It also fetches a feed body over HTTP and cuts it down to its
 * inner JSON object. The base address is read once at class load from the system property
 * acb.sheetsUrl, falling back to a fixed host, and every URL built here starts with it.
 */
package com.mellavo.acb.util;

import android.net.Uri;
import android.text.TextUtils;

import com.mellavo.eesylib.util.HttpHelper;

import java.io.IOException;

/**
 * Util class with all the keys, urls, and parameters needed to communicate with google sheets as a server.
 */
public class SheetsUtil {

    /**
     * URL
     */
    private static final String SHEETS_URL = System.getProperty("acb.sheetsUrl", "https://spreadsheets.google.com") + "/";
    private static final String SHEETS_LIST = "feeds/list/";

    /**
     * JSON output of the public feed
     */
    private static final String SHEETS_OUTPUT = "public/values?alt=json";

    /**
     * Base plus feeds/list/, so each list URL joins the base, sheet id, tab number and JSON output
     * suffix with slashes.
     */
    private static final String SHEETS_URL_PREFIX = SHEETS_URL + SHEETS_LIST;

    public static final String SHEETS_ATTENDEE = "Attendee";

    //Session Fields
    public static final String SESSION_TOPIC = "gsx$session";
    public static final String SESSION_START = "gsx$start";
    public static final String SESSION_END = "gsx$end";
    public static final String SESSION_TYPE = "gsx$sessiontype";
    public static final String SESSION_ID = "gsx$id";
    public static final String SESSION_FORM_URL = "gsx$formurl";

    public static final String KEY_UPDATED = "updated";


    /*****************MATERIAL SPREADSHEET =========================================*/
    /**
     * Build Material Form URL queries
     **/
    public static final String KEY_MATERIAL_COMPANY = "entry.1687204019";
    public static final String KEY_MATERIAL_TITLE = "entry.206690986";
    public static final String KEY_MATERIAL_EMAIL = "entry.1155320870";
    public static final String KEY_MATERIAL_CONTACT = "entry.1970876473";
    public static final String KEY_MATERIAL_ATTENDEE = "entry.1075188897";

    //** QUESTIONS AND ANSWERS **
    public static final String KEY_QA_TOPIC = "entry.1387871073";
    public static final String KEY_QA_ASKED_BY = "entry.1487780795";
    public static final String KEY_QA_EMAIL = "entry.760228861";
    public static final String KEY_QA_QUESTION = "entry.1378746368";

    //** MY SCHEDULE AND PRE-REGISTRATION **//
    public static final String KEY_MY_SCHEDULE_NAME = "entry.1126521831";
    public static final String KEY_MY_SCHEDULE_EMAIL = "entry.1711679953";
    public static final String KEY_MY_SCHEDULE_CONTACT = "entry.221970273";
    public static final String KEY_MY_SCHEDULE_STATUS = "entry.1446247414";
    public static final String KEY_MY_SCHEDULE_TOPIC = "entry.148440129";

    /*SESSION ATTENDEE EVALUATION*/
    public static final String KEY_RATE_SESS_TOPIC = "entry.299033276";
    public static final String KEY_RATE_SESS_RATED_BY = "entry.785119285";
    public static final String KEY_RATE_SESS_EMAIL =  "entry.1353856932";
    public static final String KEY_RATE_SESS_CONTACT = "entry.2079023021";
    public static final String KEY_RATE_SESS_RATING = "entry.1783465649";
    public static final String KEY_RATE_SESS_COMMENT = "entry.1282223415";

    /*SPEAKER ATTENDEE EVALUATION*/
    public static final String KEY_RATE_SPKR_NAME = "entry.1452367274";
    public static final String KEY_RATE_SPKR_ROLE = "entry.1125095116";
    public static final String KEY_RATE_SPKR_RATED_BY = "entry.600560518";
    public static final String KEY_RATE_SPKR_EMAIL = "entry.1590564121";
    public static final String KEY_RATE_SPKR_CONTACT = "entry.1227988492";
    public static final String KEY_RATE_SPKR_RATING = "entry.1846387892";
    public static final String KEY_RATE_SPKR_COMMENT = "entry.109590058";

    /*ATTENDEE SESSION SCANNER*/
    public static final String KEY_SESSION_COMPANY = "entry.867512325";
    public static final String KEY_SESSION_EMAIL = "entry.1005469247";
    public static final String KEY_SESSION_CONTACTNO = "entry.684609204";
    public static final String KEY_SESSION_POINTS = "entry.1845203866";
    public static final String KEY_SESSION_POSITION = "entry.587421463";
    public static final String KEY_SESSION_NAME = "entry.2049471890";
    public static final String KEY_SESSION_SCANNER = "entry.1558309959";


    //Event Cols
    public enum ColEvent {

        ID("A"),
        NAME("B"),
        CODE("C"),
        URL("D");

        /**
         * Column letter that the event query uses for this field.
         */
        private String column;

        ColEvent(String column) {
            this.column = column;
        }

        public String col() {
            return column;
        }
    }

    //Querying column and row
    public static String getEventCodeQuery(String code) {
        // With code X the query text is SELECT A, B, C, D WHERE C="X". The code is placed between
        // double quotes exactly as given.
        String query = "SELECT " +
                ColEvent.ID.col() + ", " +
                ColEvent.NAME.col() + ", " +
                ColEvent.CODE.col() + ", " +
                ColEvent.URL.col() +
                " WHERE " + ColEvent.CODE.col() + "=\"" + code + "\"";
        // Uri.encode percent-encodes the spaces, commas, equals sign and quotes. Only the encoded
        // query is returned, not a full URL.
        String result = Uri.encode(query);
        return result;
    }

    /**
     * With sheetsId abc and tab 2, this gives the base followed by
     * feeds/list/abc/2/public/values?alt=json.
     */
    public static String getSpreadSheetListURL(String sheetsId, int sheetTab) {
        return SHEETS_URL_PREFIX + sheetsId + "/" + sheetTab + "/"
                + SHEETS_OUTPUT;
    }

    /**
     * Builds exactly the same URL as getSpreadSheetListURL, taking a key and a position.
     */
    public static String getSpreadSheetListURLForProfile(String sheetsKey, int sheetPos) {
        return SHEETS_URL_PREFIX + sheetsKey + "/" + sheetPos + "/"
                    + SHEETS_OUTPUT;
    }

    /**
     * Downloads the body at url through HttpHelper.getData, which may throw IOException, and
     * returns it trimmed. A body without the expected braces makes the trim throw
     * StringIndexOutOfBoundsException.
     */
    public static String getDataFromGoogleSheets(String url)
            throws StringIndexOutOfBoundsException, IOException {

        return trimGoogleSheetResponse(HttpHelper.getData(url));
    }


    private static String trimGoogleSheetResponse(String response)
            throws StringIndexOutOfBoundsException {

        // TextUtils.isEmpty is true for null as well as "", so either is returned unchanged
        // without searching for braces.
        if (TextUtils.isEmpty(response)) {
            return response;
        }

        // Keep from the second `{` up to, but not including, the last `}`
        int firstCurlyBrace = response.indexOf("{");
        // For {"f":{"e":1}} the first brace is at 0, the second at 5 and the last closing brace at
        // 12. substring(5, 12) then yields {"e":1}, dropping the outer object.
        int openCurlyBrace = response
                .indexOf("{", firstCurlyBrace + 1);
        int closeCurlyBrace = response.lastIndexOf("}");

        // If there is no second opening brace the start index is -1, so substring throws
        // StringIndexOutOfBoundsException, which passes to the caller.
        return response.substring(openCurlyBrace, closeCurlyBrace);
    }
}
