/*
 * Builds the request URLs and query strings for reading Google Sheets list feeds, and cuts the
 * feed's JSON response down to an inner object. getDataFromGoogleSheets fetches a URL through
 * HttpHelper and passes the body to trimGoogleSheetResponse. The two URL builders produce the
 * address that getDataFromGoogleSheets takes. The remaining constants are fixed keys that callers
 * use by name.
 */
package com.mellavo.eesy.util;

import android.net.Uri;
import android.text.TextUtils;

import com.mellavo.eesylib.util.HttpHelper;

import java.io.IOException;

public class SheetsUtil {
    public static final String SHEETS_ATTENDEE = "Attendee";
    private static final String SHEETS_LIST = "feeds/list/";
    private static final String SHEETS_URL = "https://spreadsheets.google.com/";
    /**
     * Prefix shared by both URL builders; SHEETS_OUTPUT is always appended last.
     */
    private static final String SHEETS_URL_PREFIX = SHEETS_URL + SHEETS_LIST;
    private static final String SHEETS_OUTPUT = "public/values?alt=json";

    /**
     * Session field keys, kept exactly as written; nothing in this class reads them.
     */
    public static final String SESSION_ID = "gsx$id";
    public static final String SESSION_START = "gsx$start";
    public static final String SESSION_END = "gsx$end";
    public static final String SESSION_FORM_URL = "gsx$formurl";
    public static final String SESSION_TOPIC = "gsx$session";
    public static final String SESSION_TYPE = "gsx$sessiontype";

    /**
     * Opaque entry keys grouped by the prefix of each constant name; nothing in this class parses
     * or builds them.
     */
    public static final String KEY_RATE_SPKR_EMAIL = "entry.1590564121";
    public static final String KEY_RATE_SPKR_RATED_BY = "entry.600560518";
    public static final String KEY_RATE_SPKR_NAME = "entry.1452367274";
    public static final String KEY_RATE_SPKR_CONTACT = "entry.1227988492";
    public static final String KEY_RATE_SPKR_ROLE = "entry.1125095116";
    public static final String KEY_RATE_SPKR_COMMENT = "entry.109590058";
    public static final String KEY_RATE_SPKR_RATING = "entry.1846387892";

    public static final String KEY_SESSION_NAME = "entry.2049471890";
    public static final String KEY_SESSION_CONTACTNO = "entry.684609204";
    public static final String KEY_SESSION_EMAIL = "entry.1005469247";
    public static final String KEY_SESSION_COMPANY = "entry.867512325";
    public static final String KEY_SESSION_POSITION = "entry.587421463";
    public static final String KEY_SESSION_POINTS = "entry.1845203866";
    public static final String KEY_SESSION_SCANNER = "entry.1558309959";

    public static final String KEY_RATE_SESS_EMAIL = "entry.1353856932";
    public static final String KEY_RATE_SESS_RATED_BY = "entry.785119285";
    public static final String KEY_RATE_SESS_CONTACT = "entry.2079023021";
    public static final String KEY_RATE_SESS_COMMENT = "entry.1282223415";
    public static final String KEY_RATE_SESS_RATING = "entry.1783465649";
    public static final String KEY_RATE_SESS_TOPIC = "entry.299033276";

    public static final String KEY_QA_EMAIL = "entry.760228861";
    public static final String KEY_QA_ASKED_BY = "entry.1487780795";
    public static final String KEY_QA_TOPIC = "entry.1387871073";
    public static final String KEY_QA_QUESTION = "entry.1378746368";

    public static final String KEY_MATERIAL_CONTACT = "entry.1970876473";
    public static final String KEY_MATERIAL_EMAIL = "entry.1155320870";
    public static final String KEY_MATERIAL_COMPANY = "entry.1687204019";
    public static final String KEY_MATERIAL_ATTENDEE = "entry.1075188897";
    public static final String KEY_MATERIAL_TITLE = "entry.206690986";
    public static final String KEY_MY_SCHEDULE_NAME = "entry.1126521831";
    public static final String KEY_MY_SCHEDULE_CONTACT = "entry.221970273";
    public static final String KEY_MY_SCHEDULE_EMAIL = "entry.1711679953";
    public static final String KEY_MY_SCHEDULE_STATUS = "entry.1446247414";
    public static final String KEY_MY_SCHEDULE_TOPIC = "entry.148440129";

    public static final String KEY_UPDATED = "updated";

    /**
     * Joins prefix, key, a slash, the sheet number, a slash and the output suffix; the key is
     * appended as given, with no encoding. For key k and number 2, the part after the prefix is
     * k/2/ followed by SHEETS_OUTPUT.
     */
    public static String getSpreadSheetListURL(String key, int spreadsheetNumber) {
        StringBuilder sb = new StringBuilder();
        sb.append(SHEETS_URL_PREFIX)
                .append(key)
                .append("/")
                .append(spreadsheetNumber)
                .append("/").
                append(SHEETS_OUTPUT);

        return sb.toString();
    }

    /**
     * Produces exactly the same string as getSpreadSheetListURL for the same key and number.
     */
    public static String getSpreadSheetListURLForProfile(String sheet_key, int TAB) {
        StringBuilder sb = new StringBuilder();

        sb.append(SHEETS_URL_PREFIX)
                .append(sheet_key)
                .append("/")
                .append(TAB).
                append("/")
                .append(SHEETS_OUTPUT);


        return sb.toString();
    }

    /**
     * Can throw IOException from the fetch, and StringIndexOutOfBoundsException from trimming when
     * the body has fewer than two opening braces or its last closing brace comes before the second
     * opening brace.
     */
    public static String getDataFromGoogleSheets(String spreadSheetURL) throws StringIndexOutOfBoundsException, IOException {
        String response = HttpHelper.getData(spreadSheetURL);
        return SheetsUtil.trimGoogleSheetResponse(response);
    }

    /**
     * A null or empty input is returned unchanged, without any trimming.
     */
    private static String trimGoogleSheetResponse(String result) throws StringIndexOutOfBoundsException {
        String json = result;

        if (!TextUtils.isEmpty(result)) {
            // Keeps the text from the second '{' up to, but not including, the last '}', dropping
            // the outer object's opening and closing braces and everything before its first nested
            // object. For {"a":{"b":1}}, the second brace is at index 5 and the last at 12, which
            // gives {"b":1}.
            int indexStart = result.indexOf("{", result.indexOf("{") + 1);
            int indexEnd = result.lastIndexOf("}");
            json = result.substring(indexStart, indexEnd);
        }
        return json;
    }

    /**
     * Maps event fields to the sheet column letters used in the query string.
     */
    public enum ColEvent {
        ID("A"), NAME("B"), CODE("C"), URL("D");
        private String column;

        ColEvent(String column) {
            this.column = column;
        }

        public String col() {
            return column;
        }
    }

    /**
     * Builds SELECT A, B, C, D WHERE C="id" from the column letters, with the id placed between
     * double quotes as given. It then percent-encodes the whole query with Uri.encode, so spaces
     * and quotes become escapes that fit in a URL.
     */
    public static String getEventCodeQuery(String id) {
        String query = "SELECT "
                + ColEvent.ID.col()
                + ", " + ColEvent.NAME.col()
                + ", " + ColEvent.CODE.col()
                + ", " + ColEvent.URL.col()
                + " WHERE "
                + ColEvent.CODE.col()
                + "=\""
                + id
                + "\"";
        return Uri.encode(query);
    }
}
