/*
 * Describes a GET for the product list from a fixed URL with no page, flags the body as JSON, maps
 * replies to ProductsResponse and gives null.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.ProductsResponse;

public class ProductsRequest extends BaseRequest {
    public ProductsRequest() {
        setMethod("GET");
        setUrl(Urls.PRODUCTS);
        setBodyJson(true);
        setReturnType(ProductsResponse.class);
    }

    @Override
    public String getBody() {
        return null;
    }
}
