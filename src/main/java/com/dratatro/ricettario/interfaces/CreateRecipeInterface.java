/*
 * Host side of the create-recipe wizard: each step fragment hands its collected data here, and the
 * products, ingredients and steps fragments pass their own live lists rather than copies.
 */
package com.dratatro.ricettario.interfaces;

import com.dratatro.ricettario.models.Accessory;
import com.dratatro.ricettario.models.CreateRecipeStep;
import com.dratatro.ricettario.models.Ingredient;
import com.dratatro.ricettario.models.Product;

import java.io.File;
import java.util.ArrayList;

/**
 * Callbacks from the create-recipe wizard steps to the host activity.
 */
public interface CreateRecipeInterface {
    void onRecipeDetailsCreated(String title, String description, File photo, String video, Long courseId,
                                Integer prepTimeMin, Integer restMin, Integer cookingTimeMin, Long cookingModeId, Integer forHowMany,
                                String courseName);

    void onRecipeProductsCreated(ArrayList<Product> products, ArrayList<Accessory> accessories);

    /**
     * CreateRecipeIngredientsFragment calls this only with a non-empty list in which every
     * quantity is non-empty.
     */
    void onRecipeIngredientsCreated(ArrayList<Ingredient> ingredients);

    void onRecipeStepsCreated(ArrayList<CreateRecipeStep> steps, String tips);

    void onRecipeCreated();

    void onRecipeError();
}
