/*
 * Adds an ingredients list to BaseResponse; nothing here assigns the field, so getIngredients
 * returns null unless it was filled.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.Ingredient;

import java.util.ArrayList;

public class IngredientsResponse extends BaseResponse {

    private ArrayList<Ingredient> ingredients;

    public IngredientsResponse() {
    }

    public ArrayList<Ingredient> getIngredients() {
        return ingredients;
    }
}
