/*
 * Shows a recipe's ingredients as a checkable shopping list. The recipe is passed as a
 * Serializable argument through newInstance and read back in onCreate. Ticking an ingredient sets
 * its purchased flag on the recipe held in memory, and onPause saves the whole recipe with
 * ShoppingListUtils, so the flags persist after the screen is left. The close icon behaves like
 * the back button.
 */
package com.dratatro.ricettario.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.ShoppingIngredientsAdapter;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.tools.ShoppingListUtils;

public class ShoppingIngredientsFragment extends Fragment {

    private static final String KEY_RECIPE = "recipe";

    private Recipe recipe;
    private ShoppingIngredientsAdapter adapter;
    private ListView list;
    private ImageView close;
    private TextView recipeName;

    /**
     * Puts the recipe into the arguments bundle, so the fragment can be recreated with the same
     * recipe; onViewCreated dereferences the recipe, so the fragment should be created this way.
     */
    public static ShoppingIngredientsFragment newInstance(Recipe recipe){
        Bundle args = new Bundle();
        args.putSerializable(KEY_RECIPE, recipe);

        ShoppingIngredientsFragment frag = new ShoppingIngredientsFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the recipe stays null, and onViewCreated would then fail.
        if (getArguments() != null){
            recipe = (Recipe) getArguments().getSerializable(KEY_RECIPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_ingredients, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = (ListView) view.findViewById(R.id.ingredients_list);
        // The adapter is given the recipe's own ingredient list, so the positions it reports index
        // that same list.
        adapter = new ShoppingIngredientsAdapter(getActivity(), recipe.getIngredients());
        list.setAdapter(adapter);

        //Set Close on button listener
        close = (ImageView) view.findViewById(R.id.shopping_list_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the activity's back handling, so it behaves like the back
                // button and ends in onPause, which saves the recipe.
                getActivity().onBackPressed();
            }
        });

        // Only the in-memory recipe changes here; it is written to storage in onPause.
        adapter.setListener(new ShoppingIngredientsAdapter.OnIngredientSelectionChanged() {
            @Override
            public void onIngredientSelectioChanged(boolean status, int position) {
                // update the data
                recipe.getIngredients().get(position).setPurchased(status);

            }
        });

        // set the recipe name
        recipeName = (TextView) view.findViewById(R.id.ingredients_recipt_name);
        recipeName.setText(recipe.getTitle());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on every pause, whether the screen is closed or just covered, so ticks are not
        // lost.
        ShoppingListUtils.saveRecipe(recipe);
    }
}
