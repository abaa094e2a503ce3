/*
 * Describes a POST that adds a recipe to the preferred ones: the recipe id fills the
 * ADD_TO_PREFERRED URL, replies map to AddToPreferResponse, and the body is empty.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.AddToPreferResponse;

public class AddToPreferRequest extends BaseRequest {
    public AddToPreferRequest(Long recipeId) {
        super();
        setUrl(String.format(Urls.ADD_TO_PREFERRED, recipeId));
        setMethod("POST");
        setReturnType(AddToPreferResponse.class);
    }

    @Override
    public String getBody() {
        return "";
    }
}
