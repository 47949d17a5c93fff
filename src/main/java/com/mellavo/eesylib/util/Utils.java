/*
 * Static helpers that check form input, build URL query values and hand off to other apps through
 * intents for email, app choosers and new contacts. The validators test only emptiness, length or
 * a pattern. The launch helpers show a short error toast when no app can take the intent.
 * createContact passes each field through isStringValid, so placeholder values are left out.
 */
package com.mellavo.eesylib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.mellavo.eesylib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /** Phone number pattern: 7 to 15 characters, each a digit or '+' sign. */
    private static final String PHONE_PATTERN = "[0-9+]{7,15}$";

    /**
     * Minimum lengths in characters for passwords and codes; a length equal to the minimum passes.
     */
    private static final int MIN_PWD_LENGTH = 6;
    private static final int MIN_CODE_LENGTH = 6;

    public static boolean isNameValid(final String name){
        return !TextUtils.isEmpty(name);
    }

    public static boolean isEmailValid(final String email){
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPasswordValid(final String password){
        return !TextUtils.isEmpty(password) && password.length() >= MIN_PWD_LENGTH;
    }

    public static boolean isCodeValid(final String code){
        return !TextUtils.isEmpty(code) && code.length() >= MIN_CODE_LENGTH;
    }

    /**
     * An empty or null number counts as valid, so the field is optional. Otherwise the whole
     * string must match PHONE_PATTERN: "+15551234" passes, but "555-1234" fails on the hyphen.
     */
    public static boolean isContactNumberValid(final String contactNumber) {
        boolean isValid = true;
        if (!TextUtils.isEmpty(contactNumber)) {
            Pattern pattern = Pattern.compile(PHONE_PATTERN);
            Matcher matcher = pattern.matcher(contactNumber);
            isValid = matcher.matches();
        }
        return isValid;
    }

    /**
     * Builds one "=value" segment of a query string. A null or empty value becomes "none"; other
     * values are trimmed and UTF-8 form-encoded, and "&" is added unless this is the last
     * parameter. For example, "a b" with isLastParam false gives "=a+b&", while a blank "  " trims
     * to empty and gives just "=".
     */
    public static String appendUrlValue(String paramValue, final boolean isLastParam) throws UnsupportedEncodingException {
        String temParamVal = "=" + URLEncoder.encode(
                TextUtils.isEmpty(paramValue) ? "none" : paramValue.trim(), "UTF-8");
        if (!isLastParam) {
            temParamVal = temParamVal +"&";
        }
        return temParamVal;
    }

    public static void launchIntent(Context ctx, Intent intent) {
        if (DeviceUtils.isIntentAvailable(ctx, intent))
            ctx.startActivity(intent);
        else
            Toast.makeText(ctx, ctx.getString(R.string.error_app_launch), Toast.LENGTH_SHORT).show();
    }

    public static void launchIntentChooser(Context ctx, Intent intent) {
        final Intent intentChooser = Intent.createChooser(intent, "Select app");
        // The wrapped chooser must resolve before it is started; when it does not, the error toast
        // is shown instead.
        if (intentChooser.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(intentChooser);
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.error_app_launch), Toast.LENGTH_SHORT).show();
        }
    }

    public static void composeEmail(Context ctx, String[] sendTo) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The bare mailto: scheme limits ACTION_SENDTO to email apps, and the recipients are
        // passed in EXTRA_EMAIL instead.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, sendTo);
        launchIntent(ctx, intent);
    }

    /**
     * Treats null, empty and the placeholders "none", "N/A" and "null" in any letter case as
     * missing. "none" is also the value appendUrlValue writes for empty input.
     */
    private static boolean isStringValid(final String content){
        return !TextUtils.isEmpty(content) && !content.equalsIgnoreCase("none")
                && !content.equalsIgnoreCase("N/A") && !content.equalsIgnoreCase("null");
    }

    public static void createContact(Context context, final String fullName, final String email,
                                     final String contactNumber, final String company,
                                     final String position, final String note) {

        DebugLog.w(context, "createContact"
                +" fullName:"+(fullName != null ? fullName : "NULL")
                +"|email:"+(email != null ? email : "NULL")
                +"|contactNumber:"+ (contactNumber != null ? contactNumber : "NULL")
                +"|company:"+(company != null ? company : "NULL")
                +"|position:"+(position != null ? position : "NULL")
                +"|note:"+(note != null ? note : "NULL")
                +"***");

        // Opens the contacts insert screen for a new raw contact, prefilled only with the fields
        // that pass isStringValid; email and phone are both tagged as work entries.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        if (isStringValid(fullName)) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, fullName);
        }
        if (isStringValid(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email)
                    .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        if (isStringValid(contactNumber)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNumber)
                    .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
        if (isStringValid(company)) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        }
        if (isStringValid(position)) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, position);
        }
        if (isStringValid(note)) {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);
        }
        Utils.launchIntent(context, intent);
    }
}
