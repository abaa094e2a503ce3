/*
 * Describes a GET for one page of a user's recipes: the user id and then the page fill the
 * GET_MY_RECIPES URL, and replies map to UserRecipesResponse.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.UserRecipesResponse;

public class GetUserRecipesRequest extends BaseRequest {
    public GetUserRecipesRequest(Long userId, int page) {
        super();
        setUrl(String.format(Urls.GET_MY_RECIPES, userId, page));
        setMethod("GET");
        setReturnType(UserRecipesResponse.class);
    }

    @Override
    public String getBody() {
        return null;
    }
}
