package com.dratatro.ricettario.models;

import java.io.File;
import java.io.Serializable;

/**
 * A step of a recipe being written: text, duration in minutes as typed, and an optional photo.
 */
public class CreateRecipeStep implements Serializable {
    private String description;
    private String duration;
    private File imageFile;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }
}
