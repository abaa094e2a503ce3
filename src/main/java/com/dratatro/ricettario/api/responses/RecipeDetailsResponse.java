/*
 * Adds one Recipe to BaseResponse; nothing here assigns the field, so getRecipe may return null.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.Recipe;

public class RecipeDetailsResponse extends BaseResponse {

    private Recipe recipe;

    public RecipeDetailsResponse() {
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
