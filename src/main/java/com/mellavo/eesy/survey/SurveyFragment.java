/*
 * Shows the name of the current event on a survey screen. The name is read from the event JSON
 * cached in preferences each time the fragment starts, not from a live listener.
 */
package com.mellavo.eesy.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.PrintException;

import org.json.JSONException;

public class SurveyFragment extends FirebaseFragment {

    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_survey, container, false);
        textView = (TextView) view.findViewById(R.id.survey_textContent);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // This is the same cache that FirebaseActivity fills when event data arrives. Invalid
            // or missing JSON leaves the text unchanged.
            String data = PreferencesWrapper.getContentProperties(getActivity());
            if (JSONObjectWrapper.isValid(data)) {
                JSONObjectWrapper json = new JSONObjectWrapper(data);
                Event event = new Event(json);
                // A null name keeps whatever text the layout or an earlier start set.
                if (event.name != null) {
                    textView.setText(event.name);
                }
            }
        } catch (JSONException e) {
            // A parse failure is only reported, and the screen keeps its previous text.
            PrintException.print(getActivity(), e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
