/*
 * Opens an external map app on a street address by building a geo URI search query and passing a
 * view intent to a chooser; a null or empty address does nothing.
 */
package com.mellavo.eesy.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mellavo.eesylib.util.Utils;

import java.util.Locale;

public class MapUtils {
    public static void launchMap(final Context context, final String address) {
        if (!TextUtils.isEmpty(address)) {
            String bag;
            bag = String.format(Locale.ENGLISH, "geo:0,0?q=");
            // Example: the address "1 Main St" becomes geo:0,0?q=1%20Main%20St.
            bag += Uri.encode(address, "UTF-8");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bag));

            Utils.launchIntentChooser(context, intent);
        }
    }
}
