/*
 * Response carrying a list of cooking modes, with a getter and a setter over the same list
 * reference; the list is null until it is set or populated.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.CookingMode;

import java.util.ArrayList;

public class CookingModesResponse extends BaseResponse {

    private ArrayList<CookingMode> cookingModes;

    public CookingModesResponse() {
    }

    public ArrayList<CookingMode> getCookingModes() {
        return cookingModes;
    }

    public void setCookingModes(ArrayList<CookingMode> cookingModes) {
        this.cookingModes = cookingModes;
    }
}
