package com.dratatro.ricettario.interfaces;

import com.dratatro.ricettario.models.Recipe;

/**
 * Callbacks from the home screen's fragments to MainActivity.
 */
public interface MainInterface {
    void showRecipeDetails(Recipe recipe, Boolean fromRecipes, Boolean fromFavorites);

    void searchFilterSelected(String phrase, Integer difficulty, String prepTime, long[] accessories, String[] course,
                              long[] products, String productsName, Boolean fromRecipes);

    void showRecipeIngredients(Recipe recipe);

    void showRecipes();

    void showTutorial();

    void showLogin();
}
