/*
 * Lists shopping ingredients, each row pairing a checkbox with formatted quantity and name text
 * that is struck through once the ingredient is purchased. getView reuses recycled rows through a
 * tag-stored ViewHolder, and toggling the checkbox writes the purchased flag back into the
 * Ingredient, rebinds the list and notifies the optional listener with the row position. Clicking
 * anywhere on the row is forwarded to its checkbox.
 */
package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.Ingredient;

import java.util.ArrayList;

public class ShoppingIngredientsAdapter extends BaseAdapter {

  /**
   * Paint flags of the text view as inflated, captured whenever a new row is created; the
   * strike-through flag is added to or left off this base.
   */
  private int originalTextFlag;
  private LayoutInflater inflater;
  private ArrayList<Ingredient> ingredients;
  private OnIngredientSelectionChanged listener;
  private String ingredientText;

  public ShoppingIngredientsAdapter(Context context, ArrayList<Ingredient> ingredients) {
    this.ingredients = ingredients;
    inflater = LayoutInflater.from(context);
    ingredientText = context.getResources().getString(R.string.ingredient_text);
  }

  public void updateData(ArrayList<Ingredient> ingredients) {
    this.ingredients = ingredients;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // Requires a non-null list, as do getItem, getItemId and getView.
    return ingredients.size();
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
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.row_shopping_ingredient, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
      originalTextFlag = holder.text.getPaintFlags();
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((ViewHolder)v.getTag()).check.performClick();
        }
      });
    } else {
      holder = (ViewHolder)convertView.getTag();
    }
    // ingredientText is a format string taking the quantity then the name, and the formatted
    // result is parsed as HTML before display.
    holder.text.setText(Html.fromHtml(String.format(ingredientText,
            ingredients.get(position).getQuantity(),ingredients.get(position).getName())));
    if (ingredients.get(position).isPurchased()) {
      holder.text.setPaintFlags(originalTextFlag | Paint.STRIKE_THRU_TEXT_FLAG);
    } else {
      holder.text.setPaintFlags(originalTextFlag);
    }
    // Detach the recycled row's listener so setChecked doesn't update the previous ingredient
    holder.check.setOnCheckedChangeListener(null);
    holder.check.setChecked(ingredients.get(position).isPurchased());
    // The ingredient is stored on the checkbox so the listener below updates whichever ingredient
    // this recycled view is showing now.
    holder.check.setTag(ingredients.get(position));
    holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((Ingredient)buttonView.getTag()).setPurchased(isChecked);
        // Rebinding all rows refreshes the strike-through to match the new purchased state.
        notifyDataSetChanged();
        if (listener != null) {
          // position is the one captured when this listener was attached; the next bind of the
          // view replaces the listener with one holding the new position.
          listener.onIngredientSelectioChanged(isChecked, position);
        }
      }
    });
    return convertView;
  }

  public void setListener(OnIngredientSelectionChanged listener) {
    this.listener = listener;
  }

  public interface OnIngredientSelectionChanged {
    public void onIngredientSelectioChanged(boolean checked, int position);
  }

  private static class ViewHolder {
    private CheckBox check;
    private TextView text;
    public ViewHolder(View convertView) {
      check = (CheckBox) convertView.findViewById(R.id.row_shopping_ingredient_check);
      text = (TextView) convertView.findViewById(R.id.row_shopping_ingredient_text);
    }
  }
}
