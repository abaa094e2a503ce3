/*
 * Describes a GET for one page of cooking modes: the page number fills the COOKING_MODES URL,
 * replies map to CookingModesResponse, and getBody gives null.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.CookingModesResponse;

public class CookingModesRequest extends BaseRequest {
    public CookingModesRequest(int page) {
        setUrl(String.format(Urls.COOKING_MODES, page));
        setMethod("GET");
        setReturnType(CookingModesResponse.class);
    }

    @Override
    public String getBody() {
        return null;
    }
}
