/*
 * Opens an external map app with a geo: query for a free-text address, going through an intent
 * chooser. A null or empty address does nothing.
 */
package com.mellavo.acb.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mellavo.eesylib.util.Utils;

import java.util.Locale;

public class MapUtils {

    public static void launchMap(Context context, String address) {

        if (!TextUtils.isEmpty(address)) {
            String uri = String.format(Locale.ENGLISH, "geo:0,0?q=");
            uri += Uri.encode(address, "UTF-8");

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            Utils.launchIntentChooser(context, mapIntent);
        }

    }
}
