/*
 * Feeds a spinner with Venue items and shows each venue's name field instead of the default
 * toString text, in both the closed spinner and its dropdown.
 */
package com.mellavo.acb.map;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellavo.acb.data.model.Venue;

import java.util.List;

/**
 * Spinner items: the venues by name, in the order of the given list.
 */
public class VenueAdapter extends ArrayAdapter<Venue> {

    public VenueAdapter(FragmentActivity context, List<Venue> venues) {
        super(context, android.R.layout.simple_spinner_item, venues);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super builds or recycles the row, and then only its text is replaced.
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The cast holds because both spinner layouts are a bare TextView; a null name shows as empty
     * text.
     */
    private View showName(View view, int position) {
        ((TextView) view).setText(getItem(position).name);
        return view;
    }
}
