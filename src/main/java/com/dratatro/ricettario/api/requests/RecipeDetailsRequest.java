/*
 * Describes a GET for a single recipe: the recipe id fills the RECIPE_DETAILS URL template,
 * replies map to RecipeDetailsResponse, and getBody gives null.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.RecipeDetailsResponse;

public class RecipeDetailsRequest extends BaseRequest {
    public RecipeDetailsRequest(Long recipeId) {
        super();
        setUrl(String.format(Urls.RECIPE_DETAILS, recipeId));
        setMethod("GET");
        setReturnType(RecipeDetailsResponse.class);
    }

    @Override
    public String getBody() {
        return null;
    }
}
