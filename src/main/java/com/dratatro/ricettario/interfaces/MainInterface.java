/*
 * Six requests the home fragments make of their host: open a recipe, its ingredients, the recipe
 * list, the tutorial or login, or apply a search filter.
 */
package com.dratatro.ricettario.interfaces;

import com.dratatro.ricettario.models.Recipe;

/**
 * Callbacks from the home screen's fragments to MainActivity.
 */
public interface MainInterface {
    void showRecipeDetails(Recipe recipe, Boolean fromRecipes, Boolean fromFavorites);

    void searchFilterSelected(String phrase, Integer maxExecutionTime, String prepTime, long[] courseIds, String[] course,
                              long[] products, String productsName, Boolean needVideo);

    void showRecipeIngredients(Recipe recipe);

    void showRecipes();

    void showTutorial();

    void showLogin();
}
