/*
 * Drives the ingredient step of recipe creation as a RecyclerView list: a header row, one editable
 * row per ingredient, and a footer with add and next buttons. getItemViewType and getItemCount
 * define the layout, and onCreateViewHolder inflates the matching row. onBindViewHolder fills each
 * row and routes clicks to optional listeners given through the setters. Quantity edits are
 * written straight into the Ingredient objects of the shared list, so the caller sees them without
 * any callback. updateData swaps the list and redraws every row.
 */
package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.Ingredient;
import com.dratatro.ricettario.tools.MyTextWatcher;

import java.util.ArrayList;

public class IngredientsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One header row and one footer row always exist, so the list has at least two items even with
     * no ingredients.
     */
    private static final int COUNT_HEADER = 1, COUNT_FOOTER = 1;
    private static final int VIEW_TYPE_HEADER = 0, VIEW_TYPE_FOOTER = 1, VIEW_TYPE_INGREDIENT = 2;

    private OnAddIngredientClickedListener onAddIngredientClickedListener;
    private OnIngredientsDeleteListener onIngredientsDeleteListener;
    private OnNextStepClickedListener onNextStepClickedListener;
    private LayoutInflater inflater;
    private ArrayList<Ingredient> ingredients;

    public IngredientsRecyclerAdapter(Context context, ArrayList<Ingredient> ingredients) {
        this.inflater = LayoutInflater.from(context);
        this.ingredients = ingredients;
    }

    public void updateData(ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only produces these three types, so one of the branches always matches.
        RecyclerView.ViewHolder holder = null;
        View view;

        if (viewType == VIEW_TYPE_HEADER) {
            view = inflater.inflate(R.layout.header_create_recipe_ingredients, parent, false);
            holder = new HeaderViewHolder(view);

        } else if (viewType == VIEW_TYPE_FOOTER) {
            view = inflater.inflate(R.layout.footer_create_recipe_ingredients, parent, false);
            holder = new FooterViewHolder(view);

        } else if (viewType == VIEW_TYPE_INGREDIENT) {
            view = inflater.inflate(R.layout.row_create_recipe_ingredients, parent, false);
            holder = new IngredientViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder hvh = (HeaderViewHolder) holder;
            // Marks the step indicator in the header as selected each time the header is bound.
            hvh.count.setSelected(true);
        }else if (holder instanceof FooterViewHolder) {
            FooterViewHolder fvh = (FooterViewHolder) holder;

            // Click listeners are set again on every bind. They read the listener fields at click
            // time, so a listener set after binding still receives the click.
            fvh.addIngredient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onAddIngredientClickedListener != null) {
                        onAddIngredientClickedListener.onAddIngredientClicked();
                    }
                }
            });

            fvh.nextStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onNextStepClickedListener != null) {
                        onNextStepClickedListener.onNextStepClicked();
                    }
                }
            });
        } else if (holder instanceof IngredientViewHolder) {
            // Ingredient rows start after the header, so position 1 maps to index 0. With three
            // ingredients, positions 1 to 3 map to indexes 0 to 2.
            Ingredient i = ingredients.get(position - COUNT_HEADER);
            IngredientViewHolder ivh = (IngredientViewHolder) holder;

            // The tag must point at the new ingredient before the watcher is re-added, because the
            // watcher finds its target through the tag. Otherwise a recycled row would write into
            // the ingredient it showed before.
            ivh.quantity.setTag(i);
            // Detaching the watcher around setText keeps the programmatic text from firing
            // afterTextChanged and writing the trimmed value back into the ingredient.
            ivh.removeTextWatcher();
            ivh.quantity.setText(i.getQuantity());
            ivh.addTextWatcher();
            ivh.name.setText(i.getName());
            // The delete click reads the ingredient from the tag rather than capturing the
            // position, so it reports whichever ingredient the row shows when tapped.
            ivh.delete.setTag(i);
            ivh.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onIngredientsDeleteListener != null) {
                        onIngredientsDeleteListener.onIngredientDelete((Ingredient)v.getTag());
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        int result = 0;

        // Position 0 is the header, the next size positions are ingredients, and anything after
        // them is the footer. With two ingredients, positions 0, 1, 2 and 3 give header,
        // ingredient, ingredient and footer. With no ingredients, position 1 falls through to the
        // footer.
        if (position < COUNT_HEADER) {
            result = VIEW_TYPE_HEADER;
        } else if (getIngredientsSize() > 0 && position - COUNT_HEADER < getIngredientsSize()) {
            result = VIEW_TYPE_INGREDIENT;
        } else {
            result = VIEW_TYPE_FOOTER;
        }

        return result;
    }

    private int getIngredientsSize() {
        // A null list counts as empty, so the header and footer still show.
        return ingredients != null ? ingredients.size() : 0;
    }

    @Override
    public int getItemCount() {
        // Two ingredients give 1 + 1 + 2 = 4 rows, matching the positions getItemViewType maps.
        return COUNT_HEADER + COUNT_FOOTER + getIngredientsSize();
    }

    /**
     * Each listener is optional; a null one makes the matching click do nothing.
     */
    public void setOnAddIngredientClickedListener(OnAddIngredientClickedListener listener) { this.onAddIngredientClickedListener = listener; }
    public void setOnIngredientsDeleteListener(OnIngredientsDeleteListener listener) { this.onIngredientsDeleteListener = listener; }
    public void setOnNextStepClickedListener(OnNextStepClickedListener listener) { this.onNextStepClickedListener = listener; }

    private class IngredientViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        EditText quantity;
        ImageView delete;
        MyTextWatcher tw;

        public IngredientViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.row_ingredients_name);
            quantity = (EditText)itemView.findViewById(R.id.row_ingredient_quantity);
            quantity.setImeOptions(EditorInfo.IME_ACTION_DONE);
            delete = (ImageView)itemView.findViewById(R.id.row_ingredient_delete);
            // One watcher is built per holder and reused across binds. It looks up the ingredient
            // from the field's tag on every change, so it writes into the currently bound
            // ingredient, trimming surrounding spaces.
            tw = new MyTextWatcher(quantity){
                @Override
                public void afterTextChanged(EditText et, Editable s) {
                    Ingredient i = (Ingredient) et.getTag();
                    i.setQuantity(s.toString().trim());
                }
            };
        }

        /**
         * addTextWatcher and removeTextWatcher are paired in onBindViewHolder, so only one copy of
         * the watcher stays registered on the field.
         */
        public void addTextWatcher() {
            quantity.addTextChangedListener(tw);
        }

        public void removeTextWatcher() {
            quantity.removeTextChangedListener(tw);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView count;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // Holds the step indicator that onBindViewHolder marks as selected.
            count = (TextView)itemView.findViewById(R.id.create_recipe_indicator_three);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        Button addIngredient, nextStep;

        public FooterViewHolder(View itemView) {
            super(itemView);

            this.addIngredient = (Button)itemView.findViewById(R.id.footer_create_recipe_add_ingredient);
            this.nextStep = (Button)itemView.findViewById(R.id.footer_create_recipe_next_step);
        }
    }

    /**
     * Callbacks through which the hosting screen handles adding an ingredient, deleting one and
     * moving to the next step. The adapter itself never changes the list on these clicks.
     */
    public interface OnAddIngredientClickedListener {
        void onAddIngredientClicked();
    }

    public interface OnIngredientsDeleteListener {
        void onIngredientDelete(Ingredient i);
    }

    public interface OnNextStepClickedListener {
        void onNextStepClicked();
    }
}
