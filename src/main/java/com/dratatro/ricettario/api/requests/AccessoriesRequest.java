/*
 * Describes a GET for one page of accessories: the page number fills the ACCESSORIES URL template,
 * replies map to AccessoriesResponse, and getBody gives null.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.AccessoriesResponse;

public class AccessoriesRequest extends BaseRequest {
    public AccessoriesRequest(int page) {
        super();
        setMethod("GET");
        setUrl(String.format(Urls.ACCESSORIES, page));
        setReturnType(AccessoriesResponse.class);
    }

    @Override
    public String getBody() {
        return null;
    }
}
