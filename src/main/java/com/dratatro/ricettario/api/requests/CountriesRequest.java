/*
 * Describes a GET for one page of countries: the page number fills the COUNTRIES URL template,
 * replies map to CountriesResponse, and getBody gives null.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.CountriesResponse;

public class CountriesRequest extends BaseRequest {
    public CountriesRequest(int page) {
        super();
        setMethod("GET");
        setReturnType(CountriesResponse.class);
        setUrl(String.format(Urls.COUNTRIES, page));
    }

    @Override
    public String getBody() {
        return null;
    }
}
