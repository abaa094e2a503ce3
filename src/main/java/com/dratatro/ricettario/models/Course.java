package com.dratatro.ricettario.models;

/**
 * A recipe course as the API lists it: JSON keys id and name.
 */
public class Course {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
