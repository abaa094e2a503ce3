/*
 * Response carrying one Recipe; CreateRecipeFragment subscribes to it and checks hasError before
 * acting.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.Recipe;

public class CreateRecipeResponse extends BaseResponse {

    private Recipe recipe;

    public CreateRecipeResponse() {
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
