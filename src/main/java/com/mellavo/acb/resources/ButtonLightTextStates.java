/*
 * Defines a ColorStateList that pairs an empty state spec and the enabled state with the
 * secondaryColor and primaryColor colors, as the given context's resources resolve them.
 */
package com.mellavo.acb.resources;

import android.content.Context;
import android.content.res.ColorStateList;

import com.mellavo.acb.R;

public class ButtonLightTextStates extends ColorStateList {

	public ButtonLightTextStates(Context context) {
		super(
				new int[][]{
						new int[]{android.R.attr.state_enabled},
						new int[]{},
				},
				new int[]{
						context.getResources().getColor(R.color.primaryColor),
						context.getResources().getColor(R.color.secondaryColor)
				}
		);
	}
}
