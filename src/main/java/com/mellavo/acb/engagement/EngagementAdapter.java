package com.mellavo.acb.engagement;

import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner items: the roles the user can see engagement counts for.
 */
public class EngagementAdapter extends ArrayAdapter<String> {

    public EngagementAdapter(FragmentActivity context, ArrayList<String> roles) {
        super(context, android.R.layout.simple_spinner_item, roles);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
