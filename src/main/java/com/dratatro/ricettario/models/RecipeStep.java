/*
 * Plain holder of one step's id, text, image URL and duration, filled through setters.
 */
package com.dratatro.ricettario.models;

import java.io.Serializable;

/**
 * One preparation step (see RecipeStepDeserializer); the description is HTML. Held by Recipe.
 */
public class RecipeStep implements Serializable {
    /**
     * Boxed, so the id is null until setId runs.
     */
    private Long id;
    private String description;
    private String imageUrl;
    /**
     * Boxed Integer, so a step without a duration holds null rather than 0 until setDuration is
     * called.
     */
    private Integer duration;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
}
