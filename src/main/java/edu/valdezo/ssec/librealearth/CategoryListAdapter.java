/*
 * Adapts a list of categories to a ListView, inflating the given row layout only when no row can
 * be reused and setting its text to the category name.
 */
package edu.valdezo.ssec.librealearth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds one row per category, showing its name. The row layout is a single TextView; clicks are
 * left to the ListView's item click listener.
 */
public class CategoryListAdapter extends ArrayAdapter<Category> {

    private int resource;

    public CategoryListAdapter(Context context, int resource, ArrayList<Category> categories) {
        super(context, resource, categories);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the ListView has no recycled row to hand back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
