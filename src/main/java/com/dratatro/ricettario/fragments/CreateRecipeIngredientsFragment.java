/*
 * Lets the user build the recipe's ingredient list in a RecyclerView whose adapter sends each
 * action back here: adding opens IngredientsPickerDialog, deleting drops a row, and Next validates
 * the list. The fragment owns the ingredients list and gives the same object to the adapter, so
 * each change edits the list first and then pushes it with updateData. The host must implement
 * CreateRecipeInterface; the reference is taken on attach and cleared on detach, and Next reports
 * only while it is set.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.IngredientsRecyclerAdapter;
import com.dratatro.ricettario.fragments.dialogs.IngredientsPickerDialog;
import com.dratatro.ricettario.interfaces.CreateRecipeInterface;
import com.dratatro.ricettario.models.Ingredient;

import java.util.ArrayList;

/**
 * The third wizard step: ingredients picked from the catalogue, each with a free-text quantity
 * typed in its row. At least one ingredient, each with a quantity, is passed to the host through
 * CreateRecipeInterface.
 */
public class CreateRecipeIngredientsFragment extends Fragment {

    /**
     * Set from the host on attach and null after detach; the Next handler checks it before
     * calling.
     */
    private CreateRecipeInterface commInter;

    private RecyclerView list;
    private IngredientsRecyclerAdapter adapter;

    /**
     * The adapter's quantity fields write straight into these Ingredient objects.
     */
    private ArrayList<Ingredient> ingredients = new ArrayList<>();

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public CreateRecipeIngredientsFragment() {
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_recipe_ingredients, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host directly: a host that does not implement CreateRecipeInterface throws
        // ClassCastException while attaching.
        commInter = (CreateRecipeInterface) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        commInter = (CreateRecipeInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        commInter = null;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = (RecyclerView) view.findViewById(R.id.create_recipe_ingredients_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the fragment's own list, so the rows and the validation look at the
        // same Ingredient objects.
        adapter = new IngredientsRecyclerAdapter(getActivity(), ingredients);

        adapter.setOnAddIngredientClickedListener(new IngredientsRecyclerAdapter.OnAddIngredientClickedListener() {
            @Override
            public void onAddIngredientClicked() {
                IngredientsPickerDialog dialog = new IngredientsPickerDialog();
                dialog.setListener(new IngredientsPickerDialog.onIngredientPickedListener() {
                    @Override
                    public void onIngredientPicked(Ingredient ingredient) {
                        // Each ingredient is listed at most once.
                        for (Ingredient i : ingredients) {
                            // Compares by id with equals, so picking the ingredient with id 7 a
                            // second time returns here and leaves one row.
                            if (i.getId().equals(ingredient.getId()))
                                return;
                        }
                        ingredients.add(ingredient);
                        adapter.updateData(ingredients);
                    }
                });
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });

        adapter.setOnIngredientsDeleteListener(new IngredientsRecyclerAdapter.OnIngredientsDeleteListener() {
            @Override
            public void onIngredientDelete(Ingredient i) {
                // Drops the first element equal to the tapped row's object, then the adapter
                // redraws from the same list.
                ingredients.remove(i);
                adapter.updateData(ingredients);
            }
        });

        adapter.setOnNextStepClickedListener(new IngredientsRecyclerAdapter.OnNextStepClickedListener() {
            @Override
            public void onNextStepClicked() {
                // An empty list is invalid, and so is any row whose quantity is null or empty;
                // with quantities "200 g" and "" the toast shows and nothing is sent.
                boolean valid = !ingredients.isEmpty();
                for (Ingredient i : ingredients) {
                    if (i.getQuantity() == null || i.getQuantity().isEmpty())
                        valid = false;
                }
                if (!valid) {
                    Toast.makeText(getActivity(), getString(R.string.create_recipe_ingredients_missing), Toast.LENGTH_SHORT).show();
                    return;
                }

                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard opened by the quantity fields before the ingredients are
                // handed over.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // The live list is passed, not a copy, so later edits here change what the host
                // holds.
                if (commInter != null)
                    commInter.onRecipeIngredientsCreated(ingredients);
            }
        });

        list.setAdapter(adapter);
    }
}
