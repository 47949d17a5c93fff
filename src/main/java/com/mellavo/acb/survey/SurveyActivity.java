/*
 * Hosts the survey screen: sets the toolbar title from the launching intent and places one
 * SurveyFragment in the main container.
 */
package com.mellavo.acb.survey;

import android.os.Bundle;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;

public class SurveyActivity extends FirebaseActivity {

	@Override
	public boolean listenToEvent() {
		// False keeps FirebaseActivity from loading or listening for event data, so nothing drives
		// eventOutput here.
		return false;
	}

	@Override
	public void eventOutput(Event event) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_toolbar_fragment);

		String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
		setupActionBar(true, title);

		// On recreation the fragment manager restores the existing fragment, so one is added only
		// on first creation.
		if (savedInstanceState == null) {
			if (findViewById(R.id.main_container) != null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.main_container,
								new SurveyFragment())
						.commit();
			}
		}
	}
}
