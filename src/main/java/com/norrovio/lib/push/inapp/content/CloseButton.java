/*
 * Gson target of the payload's "closeButton" member. Fields the payload leaves out keep their
 * defaults.
 */
package com.norrovio.lib.push.inapp.content;

import com.norrovio.lib.R;

/**
 * The in-app's close button: its action id, icon colour and icon shape.
 */
public class CloseButton {

    /**
     * Each shape names the string resource used for its icon.
     */
    public enum Shape {
        CROSS(R.string.norrovio_icon_cross), CIRCLE(R.string.norrovio_icon_circle);

        private final int resourceId;

        Shape(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    private String id;
    private String color;
    /**
     * Stays CROSS when the payload omits shape, since Gson keeps this initializer.
     */
    private Shape shape = Shape.CROSS;

    public String getId() {
        return id;
    }

    public String getColor() {
        return color;
    }

    public Shape getShape() {
        return shape;
    }
}
