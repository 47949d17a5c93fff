/*
 * Hosts the experts list screen. It sets the toolbar title from an intent extra and logs a
 * view_experts analytics event tagged with the stored event code. It then places an
 * ExpertsFragment into the main container. It opts out of event updates, so eventOutput is never
 * given work to do here.
 */
package com.mellavo.eesy.expert;

import android.os.Bundle;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;

public class ExpertActivity extends FirebaseActivity {

	@Override
	public boolean listenToEvent() {
		return false;
	}

	@Override
	public void eventOutput(Event event) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_toolbar_fragment);
		// When the extra is absent the title is null and is passed to setupActionBar as is.
		String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
		setupActionBar(true, title);

		// Sent on every creation, including after a configuration change, because it sits outside
		// the savedInstanceState check.
		AnalyticsUtils.sendEvent(
				"view_experts",
				"item_name",
				PreferencesWrapper.getEventCode(this));

		// Only add the fragment on first creation and when the layout has the container
		if (savedInstanceState == null) {
			if (findViewById(R.id.main_container) != null) {
				ExpertsFragment fragment = new ExpertsFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.main_container, fragment).commit();
			}
		}

	}

}
