/*
 * Applies a locale to a context's resources and returns the context to use after it.
 * updateResources picks the language and hands it to setLocale, which sets the JVM default, stores
 * the language in preferences and applies the configuration. Callers must use the returned
 * context, since on newer platforms it is a new object.
 */
package com.mellavo.eesy.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.belrifen.dev.utilities.FormatUtility;
import com.mellavo.eesylib.util.DebugLog;

import java.util.Locale;

public class LocaleManager {

    public static Context updateResources(Context context) {
        // The preference is read only when the default locale reports a blank language.
        String language = Locale.getDefault().getLanguage();
        if (!FormatUtility.isValidTrim(language)) {
            language = PreferencesWrapper.getLocaleLanguage(context);
        }

        DebugLog.w(context, "updateResources language:" + language + "***");
        Locale locale = new Locale(language);

        return setLocale(context, locale);
    }

    public static Context setLocale(Context contex) {
        // With a null locale nothing changes in the configuration, but it is still applied again
        // to the context.
        return setLocale(contex, null);
    }

    public static Context setLocale(Context context, Locale locale) {
        DebugLog.w(context, "setLocale locale:" + (locale != null ? locale.getLanguage() : "NULL") + "***");

        Resources resources = context.getResources();
        // The configuration is copied so that the resources' live configuration is not changed
        // until it is applied below.
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (locale != null) {
            Locale.setDefault(locale);
            PreferencesWrapper.setLocaleLanguage(context, locale.getLanguage());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
        }

        // From Android N onward a new context is created with the configuration; on older versions
        // the existing resources are updated in place and the same context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = context.createConfigurationContext(configuration);
        } else {
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }

        return context;
    }

}
