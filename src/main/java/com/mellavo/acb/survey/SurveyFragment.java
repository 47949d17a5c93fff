/*
 * Shows the current event's name on the survey screen, reading it from the event JSON that
 * FirebaseActivity caches in preferences rather than querying Firebase.
 */
package com.mellavo.acb.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.PrintException;

import org.json.JSONException;

public class SurveyFragment extends FirebaseFragment {

	private TextView textView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.detail_survey, container, false);
		// Kept for onStart, which runs after the view exists.
		textView = (TextView) rootView.findViewById(R.id.survey_textContent);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			String jsonEvent = PreferencesWrapper.getContentProperties(getActivity());
			// A missing or malformed cache leaves the text view as inflated, and a parsed event
			// without a name does the same.
			if(JSONObjectWrapper.isValid(jsonEvent)) {
				JSONObjectWrapper jsonEventObj = new JSONObjectWrapper(jsonEvent);
				Event event = new Event(jsonEventObj);
				if(event.name != null) {
					textView.setText(event.name);
				}
			}

		} catch (JSONException e) {
			PrintException.print(getActivity(), e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}


}
