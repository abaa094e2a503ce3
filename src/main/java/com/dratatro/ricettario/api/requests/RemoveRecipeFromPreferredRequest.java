package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.responses.RemoveRecipeFromPreferredResponse;

/**
 * POST that takes a recipe off the preferred list; the id is formatted into the path.
 */
public class RemoveRecipeFromPreferredRequest extends BaseRequest {
    public RemoveRecipeFromPreferredRequest(Long recipeId) {
        super();
        setUrl(String.format("https://www.recipes.example/api/v1/recipes/%d/remove_from_preferred.json", recipeId));
        setMethod("POST");
        setReturnType(RemoveRecipeFromPreferredResponse.class);
    }

    @Override
    public String getBody() {
        // Empty string, not null: this POST carries no payload of its own.
        return "";
    }
}
