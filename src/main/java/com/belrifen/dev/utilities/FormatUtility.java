/*
 * Static helpers for an Android app: string checks, MD5 hex digests, random values, URL encoding,
 * asset typefaces, list and JSON array conversions, flattening a JSON object into a form string,
 * sorting arrays of JSON objects, and formatting of names, dates, numbers and file names. No field
 * holds mutable state; a Random, MessageDigest, SimpleDateFormat or NumberFormat is created inside
 * each call that needs one. Many methods print a caught exception and return null, so callers
 * should check the result. The date overloads feed a timestamp or Date into a Calendar, then into
 * a SimpleDateFormat.
 */
package com.belrifen.dev.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.Log;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PrintException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FormatUtility {

    // ------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------

    public static final String SEPARATOR = "@#@#@";

    /**
     * Accepts a local part of letters, digits, dots, underscores or plus signs, an @, one to three
     * labels each ending in a dot, then a final run of 2 to 12 letters.
     */
    public static final String REG_EX_EMAIL_ADDRESS = "[A-Za-z0-9._+]+@([A-Za-z0-9]+\\.){1,3}[A-Za-z]{2,12}";
    public static final String REG_EX_NUMBERS = "[0-9]+";
    public static final String REG_EX_ALPHABET = "[a-zA-Z]+";
    // allowed formats "+00000000000000"
    public static final String REG_EX_PHONE_NUMBER = "[+0-9]+";

    public static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone ("UTC");

    // ------------------------------------------------------------
    // Validate Variables
    // ------------------------------------------------------------

    // Variable != null && Variable length > 0
    // Does not trim the variable
    public static boolean isValid (String variable) {
        if ((variable != null) && (variable.length() > 0)) {
            return true;
        }
        return false;
    }

    // Variable != null && Variable.trim().length() > 0
    // Returns true if variable is not empty after trimming the leading and trailing whitespace
    public static boolean isValidTrim (String variable) {
        if ((variable != null) && (variable.trim().length() > 0)) {
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------
    // Hashing, Random Values, Encode
    // ------------------------------------------------------------

    private static String convertToHex (byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The unsigned shift and mask keep the high nibble in 0..15 even for negative bytes.
            int halfOfByte = (data[i] >>> 4) & 0x0F;
            int twoHalfBytes = 0;
            do {
                if ((0 <= halfOfByte) && (halfOfByte <= 9)) {
                    buf.append((char) ('0' + halfOfByte));
                } else {
                    buf.append((char) ('a' + (halfOfByte - 10)));
                }
                halfOfByte = data[i] & 0x0F;
            } while (twoHalfBytes++ < 1);
        }
        return buf.toString();
    }

    public static String md5 (String data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes, giving a 16-byte digest and so 32 hex characters; a missing
            // algorithm or charset returns null, while null data throws from getBytes.
            md5.update(data.getBytes("UTF-8"));
            byte[] digest = md5.digest();
            return convertToHex(digest);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static int getRandomInteger () {
        return new Random().nextInt();
    }

    public static int getRandomInteger (int limit) {
        // Returns 0 to limit - 1; Random.nextInt throws IllegalArgumentException unless limit is
        // positive.
        return new Random().nextInt(limit);
    }

    public static String getRandomUUID () {
        return UUID.randomUUID().toString();
    }

    public static String getEncodedUrl (String url) {
        try {
            java.net.URL u = new java.net.URL(url);
            // The multi-argument URI constructor quotes characters not allowed in each component,
            // so a space in the path becomes %20; an unparsable URL or URI returns null.
            URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
            return uri.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getEncodedUrlUTF8 (String data, String type) {

        // Ascii = "us-ascii"
        // utf-8 = "UTF-8"

        try {
            // type names the charset, as the notes above show; URLEncoder turns spaces into '+'
            // and other unsafe characters into %XX, and an unknown charset returns null.
            return URLEncoder.encode(data, type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Typeface getTypeface (Context context, String data) {
        if (context == null) {
            return null;
        }

        if (context.getApplicationContext() == null) {
            return null;
        }

        // data is a path inside the app's assets; a null context or application context gives null
        // instead of a typeface.
        return Typeface.createFromAsset(context.getApplicationContext().getAssets(), data);
    }

    // ------------------------------------------------------------
    // Type Conversion
    // ------------------------------------------------------------

    // String Arrays

    public static String[] stringArray (int size) {
        return new String[size];
    }

    // ArrayList String to String Arrays

    public static String[] listToStringArray (ArrayList<String> list) {
        return list.toArray(new String[list.size()]);
    }

    public static Integer[] listToIntegerArray (ArrayList<Integer> list) {
        return list.toArray(new Integer[list.size()]);
    }

    public static Long[] listToLongArray (ArrayList<Long> list) {
        return list.toArray(new Long[list.size()]);
    }

    public static Double[] listToDoubleArray (ArrayList<Double> list) {
        return list.toArray(new Double[list.size()]);
    }

    // ArrayLists

    public static ArrayList<String> invertList (List<String> listOriginal) {
        // Inserting each element at index 0 reverses the order, so [a, b, c] becomes [c, b, a];
        // each insert shifts every earlier element.
        ArrayList<String> temp = new ArrayList<String>();
        for (int i = 0; i < listOriginal.size(); i++) {
            temp.add(0, listOriginal.get(i));
        }
        return temp;
    }

    // JSONObject

    public static String getKeyValuePairs (JSONObject params) {
        // Writes each key as key=value with both parts URL-encoded and '&' between pairs, in the
        // order keys() yields; an object that JSONObjectWrapper.isValid rejects gives "". For
        // example {"a":"x y","b":2} gives "a=x+y&b=2". An encoding or JSON error stops the loop,
        // and the pairs built so far are returned.
        if (!JSONObjectWrapper.isValid(params)) return "";

        StringBuilder form = new StringBuilder();
        try {

            Iterator iterator = params.keys();
            String rawKey;
            String parameterKey;
            String parameterValue;

            while (iterator.hasNext()) {

                rawKey = (String)iterator.next();
                parameterKey = URLEncoder.encode(rawKey,"UTF-8");
                Log.w(FormatUtility.class.getSimpleName(), "getKeyValuePairs parameterKey:" + parameterKey + "***");

                // A nested object is flattened in place after "key=", and an "&" follows it when
                // more keys remain.
                if (params.get(rawKey) instanceof JSONObject) {
                    form.append(parameterKey);
                    form.append("=");
                    // The inner pairs are added as returned, not encoded again, so {"n":{"c":1}}
                    // gives "n=c=1".
                    form.append(getKeyValuePairs((JSONObject)params.get(rawKey)));
                    if (iterator.hasNext())
                        form.append("&");
                } else {
                    // String.valueOf renders numbers, booleans and JSON arrays as text before
                    // encoding.
                    parameterValue = URLEncoder.encode(String.valueOf(params.get(rawKey)),"UTF-8");
                    Log.w(FormatUtility.class.getSimpleName(), "getKeyValuePairs parameterKey:" + parameterKey + "|parameterValue:" + parameterValue + "***");

                    form.append(parameterKey);
                    form.append("=");
                    form.append(parameterValue);

                    // '&' is added only when another key follows, so the result never ends with a
                    // separator.
                    if (iterator.hasNext())
                        form.append("&");
                }

            }

        } catch (UnsupportedEncodingException e) {
            PrintException.print(FormatUtility.class.getSimpleName(), e);
        } catch (JSONException e) {
            PrintException.print(FormatUtility.class.getSimpleName(), e);
        }

        Log.w(FormatUtility.class.getSimpleName(), "getKeyValuePairs form:" + form.toString() + "***");

        return form.toString();
    }

    // JSONArray

    // concatenate two JSONArrayWrapper objects and return the merged one
    public static JSONArrayWrapper concatenateJSONArrayWrappers (JSONArrayWrapper jsonArray1, JSONArrayWrapper jsonArray2) {
        try {

            // Starting from an empty wrapper lets a null first array still give a result; with
            // both arrays present, the second array's objects are appended after the first's in
            // order. A JSONException while reading returns null.
            JSONArrayWrapper out = new JSONArrayWrapper();

            if (jsonArray1 != null) {
                out = new JSONArrayWrapper(jsonArray1);
            }

            if (jsonArray2 != null) {
                for (int i = 0; i < jsonArray2.length(); i++) {
                    out.put(jsonArray2.getJSONObject(i));
                }
            }

            return out;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    // JSONObjectWrapper

    /**
     * Sort JSONArrayWrapper by a specific JSONObjectWrapper JSONArrayWrapper key.
     * Only supports single level of keys.
     */
    public static JSONArrayWrapper sortJSONArrayWrapper (JSONArrayWrapper jsonArrayWrapper, String key) {

        // Entries are copied into a list, sorted, then wrapped in a new JSONArrayWrapper.
        ArrayList<JSONObjectWrapper> list = new ArrayList<>();

        for (int i = 0; i < jsonArrayWrapper.length(); i++) {
            list.add(jsonArrayWrapper.getJSONObjectWrapper(i));
        }

        try {
            Collections.sort(list, new Comparator<JSONObjectWrapper>() {
                @Override
                public int compare(JSONObjectWrapper left, JSONObjectWrapper right) {
                    String leftValue = left.get(key, "");
                    String rightValue = right.get(key, "");
                    // Comparing right to left sorts the key's string values in descending order,
                    // so "b" comes before "a"; a missing key reads as "", which sorts last.
                    // Collections.sort is stable, so equal values keep their order. Any exception
                    // while sorting or wrapping returns null.
                    return rightValue.compareTo(leftValue);
                }
            });

            return new JSONArrayWrapper(list);

        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sort JSONArrayWrapper by a specific JSONObjectWrapper JSONArrayWrapper key.
     * This method is for two level keys: the first item of the array under key is compared by itemKey.
     */
    public static JSONArrayWrapper sortJSONArrayWrapper (JSONArrayWrapper jsonArrayWrapper, String key, final String itemKey) {

        ArrayList<JSONObjectWrapper> list = new ArrayList<>();

        for (int i = 0; i < jsonArrayWrapper.length(); i++) {
            list.add(jsonArrayWrapper.getJSONObjectWrapper(i));
        }

        try {
            Collections.sort(list, new Comparator<JSONObjectWrapper>() {
                @Override
                public int compare(JSONObjectWrapper left, JSONObjectWrapper right) {

                    // Each entry is ranked by the itemKey string of the first object in its array
                    // under key, again in descending order.
                    JSONArrayWrapper leftTopics = left.get(key, new JSONArrayWrapper());
                    JSONArrayWrapper rightTopics = right.get(key, new JSONArrayWrapper());

                    // Entries with no first item under key compare as "", like a missing key in
                    // the single-key sort.
                    JSONObjectWrapper leftTopic = ((leftTopics == null) || (leftTopics.length() <= 0)) ? null : leftTopics.getJSONObjectWrapper(0);
                    JSONObjectWrapper rightTopic = ((rightTopics == null) || (rightTopics.length() <= 0)) ? null : rightTopics.getJSONObjectWrapper(0);

                    String leftValue = (leftTopic == null) ? "" : leftTopic.get(itemKey, "");
                    String rightValue = (rightTopic == null) ? "" : rightTopic.get(itemKey, "");

                    return rightValue.compareTo(leftValue);
                }
            });

            return new JSONArrayWrapper(list);

        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList<String> jsonArrayWrapperToArrayListString (JSONArrayWrapper jsonArrayWrapper, String key) {
        if (jsonArrayWrapper != null) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArrayWrapper.length(); i++) {
                try {
                    // An entry whose key raises JSONException is printed and skipped, so the list
                    // can be shorter than the array; a null array returns null.
                    list.add(jsonArrayWrapper.getJSONObjectWrapper(i).getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return list;
        }
        return null;
    }

    public static ArrayList<Long> jsonArrayWrapperToArrayListLong (JSONArrayWrapper jsonArrayWrapper, String key) {
        if (jsonArrayWrapper != null) {
            ArrayList<Long> list = new ArrayList<>();
            for (int i = 0; i < jsonArrayWrapper.length(); i++) {
                try {
                    // Same rule as the string version: entries that fail are skipped, and a null
                    // array gives null.
                    list.add(jsonArrayWrapper.getJSONObjectWrapper(i).getLong(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return list;
        }
        return null;
    }

    // Date

    public static int compareDates (long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        // Calendar.compareTo compares the millisecond instants, so the sign matches comparing
        // time1 with time2 directly.
        return calendar1.compareTo(calendar2);
    }

    // ------------------------------------------------------------
    // Format Variables
    // ------------------------------------------------------------

    // Format Names

    @SuppressLint("DefaultLocale")
    public static String getFormattedNameCamelCase (String data) {

        if (data == null) {
            return null;
        }

        // remove leading and trailing whitespace
        data = data.trim();

        // Capitalizes the first character, each character after a space, and each letter after a
        // non-letter, and lowercases the rest in the default locale. For example "  mary-ann
        // o'neil " gives "Mary-Ann O'Neil". Null stays null, and an input of only whitespace gives
        // "".
        if (!data.contentEquals("")) {

            StringBuilder stringBuilder = new StringBuilder();
            char[] charArray = data.toCharArray();

            for (int i = 0; i < charArray.length; i++) {

                if ((i == 0) || (charArray[(i - 1)] == ' ')) {
                    stringBuilder.append(String.valueOf(charArray[i]).toUpperCase());
                } else if ((i > 0) && !String.valueOf(charArray[(i - 1)]).matches(FormatUtility.REG_EX_ALPHABET) &&
                        String.valueOf(charArray[i]).matches(FormatUtility.REG_EX_ALPHABET)) {
                    stringBuilder.append(String.valueOf(charArray[i]).toUpperCase());
                } else {
                    stringBuilder.append(String.valueOf(charArray[i]).toLowerCase());
                }

            }
            return stringBuilder.toString();
        }
        return "";
    }

    // Format Dates

    public static int getFormattedDate (long timestamp) {
        // yyyyMMdd in the default zone becomes an eight-digit int equal to year * 10000 + month *
        // 100 + day.
        return Integer.valueOf(getFormattedDate(timestamp, "yyyyMMdd"));
    }

    public static String getFormattedDate (long timestamp, String formatFormat) {
        return getFormattedDate(timestamp, null, null, formatFormat);
    }

    public static String getFormattedDate (long timestamp, TimeZone timeZone1, TimeZone timeZone2, String formatFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        if (timeZone1 != null) {
            calendar.setTimeZone(timeZone1);
        }
        // Only the Calendar's instant reaches the formatter, so the zone of the text comes from
        // timeZone2, or from the default zone when it is null.
        return getFormattedDate(calendar, timeZone2, formatFormat);
    }

    public static String getFormattedDate (Date date, TimeZone timeZone1, TimeZone timeZone2, String formatFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (timeZone1 != null) {
            calendar.setTimeZone(timeZone1);
        }
        return getFormattedDate(calendar, timeZone2, formatFormat);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getFormattedDate (Calendar data, TimeZone timeZone, String formatFormat) {
        if (data == null) {
            return null;
        }
        // A new SimpleDateFormat per call keeps calls on different threads apart, since one
        // instance is not safe to share; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatFormat);
        if (timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat.format(data.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getFormattedDate (Date data, TimeZone timeZone, String formatFormat) {
        if (data == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatFormat);
        if (timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat.format(data);
    }

    @SuppressLint("SimpleDateFormat")
    public static Date getFormattedDate (Context context, TimeZone timeZone, String data, String formatFormat) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatFormat);
            if (timeZone != null) {
                simpleDateFormat.setTimeZone(timeZone);
            }
            // A ParseException or a NullPointerException from null data or pattern is printed
            // through the context, and null is returned.
            return simpleDateFormat.parse(data);
        } catch (ParseException e) {
            PrintException.print(context, e);
        } catch (NullPointerException e) {
            PrintException.print(context, e);
        }
        return null;
    }

    private static String getFormattedDateDifference (long timestamp1, long timestamp2, long timeframe) {
        // timestamp1 is the time described and timestamp2 is taken as now; spans shorter than
        // timeframe are shown in that unit rather than a smaller one, and the text follows the
        // device locale.
        CharSequence charSequence = DateUtils.getRelativeTimeSpanString(timestamp1, timestamp2, timeframe);
        return charSequence.toString();
    }

    public static String getFormattedDateDifferenceWeeks (long timestamp1, long timestamp2) {
        long timeframe = DateUtils.WEEK_IN_MILLIS;
        return getFormattedDateDifference(timestamp1, timestamp2, timeframe);
    }

    public static String getFormattedDateDifferenceDays (long timestamp1, long timestamp2) {
        long timeframe = DateUtils.DAY_IN_MILLIS;
        return getFormattedDateDifference(timestamp1, timestamp2, timeframe);
    }

    public static String getFormattedDateDifferenceHours (long timestamp1, long timestamp2) {
        long timeframe = DateUtils.HOUR_IN_MILLIS;
        return getFormattedDateDifference(timestamp1, timestamp2, timeframe);
    }

    public static String getFormattedDateDifferenceMinutes (long timestamp1, long timestamp2) {
        long timeframe = DateUtils.MINUTE_IN_MILLIS;
        return getFormattedDateDifference(timestamp1, timestamp2, timeframe);
    }

    public static String getFormattedDateDifferenceSeconds (long timestamp1, long timestamp2) {
        long timeframe = DateUtils.SECOND_IN_MILLIS;
        return getFormattedDateDifference(timestamp1, timestamp2, timeframe);
    }

    // Format Integers, Floats, Doubles

    public static String getFormattedFloat (float data, int precision) {
        // precision is placed into a "%.Nf" pattern in the default locale, so 3.14159f with 2
        // gives "3.14".
        return String.format("%."+ precision +"f", data);
    }

    public static String getFormattedNumber (int data, int digits) {
        String stringData = getFormattedNumber(data);
        int indexStartData = stringData.length();
        StringBuilder stringBuilder = new StringBuilder();
        // Pads with zeros on the left to digits characters, counting the locale's grouping
        // separators: 42 with 5 gives "00042", and 1234 with 6 under comma grouping gives
        // "01,234". Longer results are not cut.
        for (int i = 0; i < (digits - indexStartData); i++) {
            stringBuilder.append("0");
        }
        stringBuilder.append(stringData);
        return stringBuilder.toString();
    }

    public static String getFormattedNumber (int data) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        return numberFormat.format(data);
    }

    public static String getFormattedNumber (float data, int decimalPlaces) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // Equal minimum and maximum fix the decimal places; the default rounding mode is
        // HALF_EVEN, so 2.5 with 0 places gives "2".
        numberFormat.setMinimumFractionDigits(decimalPlaces);
        numberFormat.setMaximumFractionDigits(decimalPlaces);
        return numberFormat.format(data);
    }

    public static String getFormattedNumber (double data, int decimalPlaces) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(decimalPlaces);
        numberFormat.setMaximumFractionDigits(decimalPlaces);
        return numberFormat.format(data);
    }

    // Format URLs

    public static String getFilenameFromUrl (String data, String suffixType) {

        if (data == null) {
            return "";
        }

        // Takes the text after the last '/'; String.split drops trailing empty strings, so a
        // trailing slash does not leave an empty last segment. A null input gives "".
        String all[] = data.split("/");
        String fileName = all[(all.length - 1)];

        if (!isValid(fileName) && (all.length > 1)) {
            fileName = all[(all.length - 2)];
        }

        // The suffix is appended only when the name has no dot at all, so "files/report" with
        // ".pdf" gives "report.pdf".
        if (isValid(fileName)
                && !fileName.matches(".+\\.[a-zA-Z]{2,5}")
                && !fileName.contains(".")) {
            fileName += suffixType;
        }

        if (isValid(fileName)) {
            fileName = fileName.replaceAll("/", "").replace("/", "").replaceFirst("/", "");
        }

        // A query-style name keeps only the text after its last '=', so "download?name=a.zip"
        // gives "a.zip".
        if ((fileName != null) && fileName.contains("=")) {
            String temp[] = fileName.split("=");
            fileName = temp[(temp.length - 1)];
        }

        return fileName;
    }

    public static String getFilenameFromDomain (String data) {

        if (data == null) {
            return "";
        }

        String nameHost = data;

        // Both schemes are removed, then the text before the first '/' and the text before the
        // first '.' are kept in turn, so a host that begins with a subdomain returns that
        // subdomain; a null input gives "".
        nameHost = nameHost.replaceAll("http://", "").replace("http://", "").replaceFirst("http://", "");
        nameHost = nameHost.replaceAll("https://", "").replace("https://", "").replaceFirst("https://", "");
        String split[] = nameHost.split("/");
        nameHost = split[0];
        String split1[] = nameHost.split("\\.");
        String domain = split1[0];

        return domain;
    }
}
