/*
 * Describes a GET for one page of ingredients: the page number fills the INGREDIENTS URL template,
 * replies map to IngredientsResponse, and getBody gives null.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.IngredientsResponse;

public class IngredientsRequest extends BaseRequest {
    public IngredientsRequest(int page){
        super();
        setUrl(String.format(Urls.INGREDIENTS, page));
        setMethod("GET");
        setReturnType(IngredientsResponse.class);
    }

    @Override
    public String getBody() {
        return null;
    }
}
