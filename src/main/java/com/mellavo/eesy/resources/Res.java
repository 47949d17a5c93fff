/*
 * Resources that serve five theme colors from stored preferences instead of the packaged color
 * values, so the UI can be recolored at runtime. Every other color and all drawables come from the
 * packaged resources, and the API level decides which overload is called.
 */
package com.mellavo.eesy.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.mellavo.eesy.R;
import com.mellavo.eesy.util.PreferencesWrapper;

public class Res extends Resources {
    private Context context;

    /**
     * Copies assets, display metrics and configuration from the wrapped resources, so everything
     * not overridden resolves as it would have. The context is kept for the preference reads.
     */
    public Res(Context context, Resources original) {
        super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
        this.context = context;
    }

    /**
     * Forwarded with a null theme so both overloads share one lookup path.
     */
    @Override
    public int getColor(int id) throws NotFoundException {
        return getColor(id, null);
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        // -1 marks that no preference matched. A stored color that happens to equal -1, which is
        // opaque white, also falls back to the packaged value.
        int returnColor = -1;
        switch (id) {
            case R.color.primaryColor:
                returnColor = PreferencesWrapper.getPrimaryColorInt(context);
                break;
            case R.color.secondaryColor:
                returnColor = PreferencesWrapper.getSecondaryColorInt(context);
                break;
            case R.color.ongoingBackgroundColor:
                returnColor = PreferencesWrapper.getOnGoingColorInt(context);
                break;
            case R.color.collapsingToolbarSubtitleColor:
                returnColor = PreferencesWrapper.getHeaderLabelColorInt(context);
                break;
            case R.color.collapsingToolbarTitleColor:
                returnColor = PreferencesWrapper.getHeaderTitleColorInt(context);
                break;
        }
        if (returnColor == -1) {
            int color;
            // The themed getColor exists from API 23, so older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= 23) {
                color = super.getColor(id, theme);
            } else {
                color = super.getColor(id);
            }
            return color;
        } else {
            return returnColor;
        }
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        return getDrawable(id, null);
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        Drawable returnDrawable;
        // The themed getDrawable exists from API 21, so older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= 21) {
            returnDrawable = super.getDrawable(id, theme);
        } else
            returnDrawable = super.getDrawable(id);
        return returnDrawable;
    }
}
