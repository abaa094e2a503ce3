/*
 * Feeds a picker list with one text row per cooking mode, showing its name. The row id is the
 * mode's id. updateData swaps the whole list and tells attached views to redraw.
 */
package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.CookingMode;

import java.util.ArrayList;

/**
 * Cooking mode names for the cooking mode picker; row i is modes.get(i).
 */
public class CookingModesAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. It may be null, and getCount then reports zero rows.
     */
    private ArrayList<CookingMode> modes;
    private LayoutInflater inflater;

    public CookingModesAdapter(Context context, ArrayList<CookingMode> modes) {
        this.modes = modes;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Passing null empties the picker, since getCount then returns 0 and no positions are
     * requested.
     */
    public void updateData(ArrayList<CookingMode> modes) {
        this.modes = modes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return modes == null ? 0 : modes.size();
    }

    @Override
    public Object getItem(int position) {
        return modes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Assumes a non-null mode at each position. There is no -1 fallback as in the grid
        // adapters.
        return modes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row is inflated. A recycled row keeps its view and just has its text
            // overwritten.
            convertView = inflater.inflate(R.layout.row_picker_item, null);
        }
        ((TextView) convertView.findViewById(R.id.row_picker_item_name)).setText(modes.get(position).getName());
        return convertView;
    }
}
