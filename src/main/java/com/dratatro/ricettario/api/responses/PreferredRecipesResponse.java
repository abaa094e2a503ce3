/*
 * Subclass of RecipesResponse that adds no fields or behaviour of its own.
 */
package com.dratatro.ricettario.api.responses;

public class PreferredRecipesResponse extends RecipesResponse {
    public PreferredRecipesResponse() {
    }
}
