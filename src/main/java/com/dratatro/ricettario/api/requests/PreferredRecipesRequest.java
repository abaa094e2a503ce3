/*
 * Describes a GET for one page of a user's preferred recipes: the user id and then the page fill
 * the GET_PREFERRED_RECIPES URL, and replies map to PreferredRecipesResponse.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.PreferredRecipesResponse;

public class PreferredRecipesRequest extends BaseRequest {
    public PreferredRecipesRequest(Long userId, int page) {
        super();
        setUrl(String.format(Urls.GET_PREFERRED_RECIPES, userId, page));
        setReturnType(PreferredRecipesResponse.class);
        setMethod("GET");
    }

    @Override
    public String getBody() {
        return null;
    }
}
