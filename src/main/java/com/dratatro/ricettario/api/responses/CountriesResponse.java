/*
 * Adds a countries list to BaseResponse; nothing here assigns the field, so getCountries returns
 * null unless it was filled.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.Country;

import java.util.ArrayList;

public class CountriesResponse extends BaseResponse {

    private ArrayList<Country> countries;

    public CountriesResponse() {
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }
}
