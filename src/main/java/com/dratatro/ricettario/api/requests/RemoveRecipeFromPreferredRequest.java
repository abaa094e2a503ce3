/*
 * Describes a POST that removes a recipe from the preferred ones: the recipe id fills the
 * REMOVE_FROM_PREFERRED URL, replies map to RemoveRecipeFromPreferredResponse, and the body is
 * empty.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.RemoveRecipeFromPreferredResponse;

public class RemoveRecipeFromPreferredRequest extends BaseRequest {
    public RemoveRecipeFromPreferredRequest(Long recipeId) {
        super();
        setUrl(String.format(Urls.REMOVE_FROM_PREFERRED, recipeId));
        setMethod("POST");
        setReturnType(RemoveRecipeFromPreferredResponse.class);
    }

    @Override
    public String getBody() {
        return "";
    }
}
