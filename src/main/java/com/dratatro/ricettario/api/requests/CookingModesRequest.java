package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.responses.CookingModesResponse;

/**
 * GET for one page of cooking modes; the page number goes into the query string.
 */
public class CookingModesRequest extends BaseRequest {
    public CookingModesRequest(int page) {
        setUrl(String.format("https://www.recipes.example/api/v1/cooking_modes.json?page=%d", page));
        setMethod("GET");
        setReturnType(CookingModesResponse.class);
    }

    @Override
    public String getBody() {
        return null;
    }
}
