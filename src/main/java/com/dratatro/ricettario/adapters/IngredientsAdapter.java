package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.Ingredient;

import java.util.ArrayList;

/**
 * Read-only list of a recipe's ingredients, one "quantity name" row each, formatted like the
 * shopping list rows.
 */
public class IngredientsAdapter extends BaseAdapter {
    private ArrayList<Ingredient> ingredients;
    private LayoutInflater inflater;
    private String ingredientText;

    public IngredientsAdapter(Context context, ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
        this.inflater = LayoutInflater.from(context);
        this.ingredientText = context.getResources().getString(R.string.ingredient_text);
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
        return ingredients.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_ingredient, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.row_ingredient_text);
        // The format string receives the quantity first, then the name, and is parsed as HTML.
        text.setText(Html.fromHtml(String.format(ingredientText,
                ingredients.get(position).getQuantity(), ingredients.get(position).getName())));
        return convertView;
    }
}
