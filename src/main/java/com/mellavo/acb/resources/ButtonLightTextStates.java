/*
 * Defines a ColorStateList that pairs an empty state spec and the enabled state with the
 * secondaryColor and primaryColor resource entries.
 */
package com.mellavo.acb.resources;

import android.content.res.ColorStateList;

import com.mellavo.acb.R;

public class ButtonLightTextStates extends ColorStateList {

	public ButtonLightTextStates() {
		super(
				new int[][]{
						new int[]{android.R.attr.state_enabled},
						new int[]{},
				},
				new int[]{
						R.color.primaryColor,
						R.color.secondaryColor
				}
		);
	}
}
