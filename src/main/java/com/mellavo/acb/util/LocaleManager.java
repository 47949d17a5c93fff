/*
 * Applies a language to a Context's resources and returns the context to use from then on.
 * updateResources takes the JVM default language, falls back to the stored preference only when
 * that is blank, and sends the result to setLocale. setLocale also stores the language and sets it
 * as the new default.
 */
package com.mellavo.acb.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.belrifen.dev.utilities.FormatUtility;
import com.mellavo.eesylib.util.DebugLog;

import java.util.Locale;

public class LocaleManager {
    public static Context updateResources(Context context) {
        String lang = Locale.getDefault().getLanguage();
        if (!FormatUtility.isValidTrim(lang)) {
            lang = PreferencesWrapper.getLocaleLanguage(context);
        }
        DebugLog.w(context, "updateResources language:" + lang + "***");
        Locale locale = new Locale(lang);
        return setLocale(context, locale);
    }

    public static Context setLocale(Context context) {
        return setLocale(context, null);
    }

    public static Context setLocale(Context context, Locale locale) {
        DebugLog.w(context, "setLocale locale:" + (locale != null ? locale.getLanguage() : "NULL") + "***");
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        // A null locale skips the defaults and the preference, and just reapplies a copy of the
        // current configuration.
        if (locale != null) {
            Locale.setDefault(locale);
            PreferencesWrapper.setLocaleLanguage(context, locale.getLanguage());

            if (Build.VERSION.SDK_INT >= 17) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
        }

        // On API 24 and above, the caller must use the returned new context. Below that, the
        // shared Resources are updated in place and the same context is returned.
        if (Build.VERSION.SDK_INT >= 24) {
            context = context.createConfigurationContext(configuration);
        } else {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return context;
    }
}
