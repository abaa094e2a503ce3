package com.dratatro.ricettario.models;

import java.io.Serializable;

/**
 * A cooking mode as the API lists it: JSON keys id and name. Held by Recipe.
 */
public class CookingMode implements Serializable {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
