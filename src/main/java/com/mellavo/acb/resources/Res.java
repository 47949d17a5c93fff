/*
 * Wraps the app's Resources so that five theme color ids resolve to colors stored in preferences
 * instead of the packaged values, which lets the palette change at runtime. Every other color and
 * all drawables use the stock lookup.
 */
package com.mellavo.acb.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.mellavo.acb.R;
import com.mellavo.acb.util.PreferencesWrapper;

public class Res extends Resources {

	private Context context;

	public Res(Context context, Resources original) {
		// Shares the original's assets, display metrics and configuration, so only the overridden
		// lookups behave differently.
		super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
		this.context = context;
	}

	@Override
	public int getColor(int id) throws NotFoundException {
		// Routes through the Theme variant with a null theme so the preference overrides apply to
		// both entry points.
		return getColor(id, null);
	}

	@Override
	public int getColor(int id, Theme theme) throws NotFoundException {
		// -1 means no preference override; any id outside the switch keeps it and gets the
		// packaged value.
		int returnColor = -1;

		switch(id) {
			case R.color.primaryColor:
				returnColor = PreferencesWrapper.getPrimaryColorInt(context);
				break;
			case R.color.secondaryColor:
				returnColor = PreferencesWrapper.getSecondaryColorInt(context);
				break;
			case R.color.ongoingBackgroundColor:
				returnColor = PreferencesWrapper.getOnGoingColorInt(context);
				break;
			case R.color.collapsingToolbarTitleColor:
				returnColor = PreferencesWrapper.getHeaderTitleColorInt(context);
				break;
			case R.color.collapsingToolbarSubtitleColor:
				returnColor = PreferencesWrapper.getHeaderLabelColorInt(context);
				break;
		}

		if(returnColor == -1) {
			// The Theme-taking getColor exists only from API 23, so older devices use the
			// single-argument form.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return super.getColor(id, theme);
			} else {
				return super.getColor(id);
			}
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
		// Same split for drawables, whose Theme variant exists from API 21.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return super.getDrawable(id, theme);
		} else {
			return super.getDrawable(id);
		}
	}
}
