/*
 * Adds a recipes list to BaseResponse; nothing here assigns the field, so getRecipes may return
 * null.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.Recipe;

import java.util.ArrayList;

public class RecipesResponse extends BaseResponse {

    private ArrayList<Recipe> recipes;

    public RecipesResponse() {
    }

    public ArrayList<Recipe> getRecipes() {
        return recipes;
    }
}
