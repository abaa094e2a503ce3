/*
 * Feeds the ingredient picker list: one text row per ingredient with its name. The row id is the
 * ingredient's id, and updateData replaces the list and redraws.
 */
package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.Ingredient;

import java.util.ArrayList;

/**
 * Ingredient names for the ingredient picker; row i is ingredients.get(i).
 */
public class IngredientsListAdapter extends BaseAdapter {
    /**
     * Held by reference. A null value counts as zero rows, so no position is ever asked of it.
     */
    private ArrayList<Ingredient> ingredients;
    private LayoutInflater inflater;

    public IngredientsListAdapter(Context context, ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list and notifies attached views so they re-query the count and rows. Passing
     * null empties the picker.
     */
    public void updateData(ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return ingredients == null ? 0 : ingredients.size();
    }

    @Override
    public Object getItem(int position) {
        return ingredients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the ingredient's own id, so click listeners receive it instead of the position.
        return ingredients.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only fresh rows are inflated. Recycled rows are reused with their text replaced.
            convertView = inflater.inflate(R.layout.row_picker_item, null);
        }
        ((TextView) convertView.findViewById(R.id.row_picker_item_name)).setText(ingredients.get(position).getName());
        return convertView;
    }
}
