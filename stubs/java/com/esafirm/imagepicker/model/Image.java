/*
 * Stand-in for the image model of the esafirm image picker (com.esafirm.imagepicker), which no
 * reachable registry serves. A picked image, as a file on this device. Only what the app calls.
 */
package com.esafirm.imagepicker.model;

public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
