package com.dratatro.ricettario.interfaces;

import android.widget.ImageView;

import com.dratatro.ricettario.models.Recipe;

/**
 * Callbacks from RecipeDetailsFragment to its host activity.
 */
public interface RecipeDetailsInterface {
    void showRecipeStepImage(String url, ImageView imageView);

    void showSignup();

    void onFavorite(Recipe recipe, Boolean status);

    void onShoppingList(Recipe recipe, Boolean status);

    void onRead(Recipe recipe);

    void onShare(Recipe recipe);

    void onSteps(Recipe recipe);

    void onInfo(Recipe recipe);

    /** Implemented by the host Activity itself. */
    void invalidateOptionsMenu();
}
