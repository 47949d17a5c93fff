/*
 * Reads the count and the items straight from the list it was given, without copying it, so
 * changes to that list appear after notifyDataSetChanged. A position outside the list throws from
 * List.get.
 */
package com.mellavo.eesylib.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List; subclasses only write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> objects;

    public BaseListAdapter(Context context, List<T> objects) {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when it moves.
        return position;
    }
}
