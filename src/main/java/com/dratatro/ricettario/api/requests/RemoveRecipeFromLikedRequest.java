package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.RemoveRecipeFromLikedResponse;

/**
 * Describes a POST that removes a recipe from the liked ones: the recipe id fills the UNLIKE URL,
 * replies map to RemoveRecipeFromLikedResponse, and the body is empty.
 */
public class RemoveRecipeFromLikedRequest extends BaseRequest {
    public RemoveRecipeFromLikedRequest(Long recipeId) {
        super();
        setUrl(String.format(Urls.UNLIKE, recipeId));
        setMethod("POST");
        setReturnType(RemoveRecipeFromLikedResponse.class);
    }

    @Override
    public String getBody() {
        return "";
    }
}
