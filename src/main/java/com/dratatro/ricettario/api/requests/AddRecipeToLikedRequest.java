/*
 * Describes a POST that marks a recipe as liked: the recipe id fills the ADD_TO_LIKE URL, replies
 * map to AddToLikeResponse, and getBody gives an empty string.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.AddToLikeResponse;

public class AddRecipeToLikedRequest extends BaseRequest {
    public AddRecipeToLikedRequest(Long recipeId) {
        super();
        setUrl(String.format(Urls.ADD_TO_LIKE, recipeId));
        setMethod("POST");
        setReturnType(AddToLikeResponse.class);
    }

    @Override
    public String getBody() {
        return "";
    }
}
