/*
 * Shows the recipes saved in the shopping list, read from ShoppingListUtils, in a vertical
 * RecyclerView. When none are saved it shows an empty-state layout instead, with a button that
 * asks the host to show recipes. The host activity is reached through MainInterface, held from
 * onAttach to onDetach. Taps open a recipe's ingredients through it, and long presses ask for
 * confirmation before deleting the recipe from the saved store. After a delete the list is reread,
 * handed to the adapter and the empty-state check runs again, so the recipes field, the adapter
 * contents and the visibility of the two views change together.
 */
package com.dratatro.ricettario.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.RecipesAdapter;
import com.dratatro.ricettario.interfaces.MainInterface;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.tools.RecyclerItemClickListener;
import com.dratatro.ricettario.tools.ShoppingListUtils;

import java.util.ArrayList;

public class ShoppingListFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private RecipesAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Starts as an empty list and is replaced in onViewCreated and after each confirmed delete.
     * updateData reads its size to choose which view to show.
     */
    private ArrayList<Recipe> recipes = new ArrayList<>();
    private View emptyLayout;
    private Button goToRecipesButton;
    /**
     * Set in onAttach by casting the host context, so a host that does not implement MainInterface
     * fails there with ClassCastException. It is null after onDetach, which is why every use
     * checks for null first.
     */
    MainInterface mainInterface;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The layout has to contain the recycler, the empty layout and
        // the button that onViewCreated looks up by id.
        return inflater.inflate(R.layout.fragment_shopping_list, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainInterface = (MainInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainInterface = null;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.shopping_list_recycler);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        recipes = ShoppingListUtils.getSavedRecipes();
        emptyLayout = view.findViewById(R.id.shopping_list_empty);
        goToRecipesButton = view.findViewById(R.id.shopping_list_empty_button);

        goToRecipesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mainInterface != null) {
                    mainInterface.showRecipes();
                }
            }
        });

        // The adapter gets the same list object as the recipes field. updateData runs straight
        // after so the right view is visible on first display.
        mAdapter = new RecipesAdapter(getActivity(), recipes);
        mRecyclerView.setAdapter(mAdapter);
        updateData();

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes recipes, so the field must stay the same list the adapter
                // shows. The adapter's footer row comes after them.
                if (position >= recipes.size()) return;
                Recipe recipe = recipes.get(position);
                if(mainInterface != null) {
                    mainInterface.showRecipeIngredients(recipe);
                }
            }
        }, new RecyclerItemClickListener.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (position >= recipes.size()) return;
                final Recipe r = recipes.get(position);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.remove);
                builder.setMessage(R.string.delete_recipe_to_shopping_list);
                // The recipe is deleted from ShoppingListUtils first and the list is then reread,
                // instead of removing r from the local list, so the display matches what the store
                // returns. The adapter gets the new list so tap positions stay aligned, and
                // updateData switches to the empty layout when the last recipe was removed.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ShoppingListUtils.deleteRecipe(r);
                        recipes = ShoppingListUtils.getSavedRecipes();
                        mAdapter.updateData(recipes);
                        updateData();
                    }
                });
                // A null listener on No just closes the dialog, with nothing deleted.
                builder.setNegativeButton(R.string.no, null);
                builder.show();


            }
        }));


    }

    /**
     * Changes visibility only; the adapter's contents are set elsewhere. Example: after deleting
     * the only recipe the size is 0, so the empty layout becomes VISIBLE and the recycler becomes
     * GONE.
     */
    private void updateData() {
        if(recipes.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
