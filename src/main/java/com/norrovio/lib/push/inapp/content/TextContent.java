/*
 * Gson target of the payload's title and description. Align maps an alignment name to a horizontal
 * Gravity flag.
 */
package com.norrovio.lib.push.inapp.content;

import android.view.Gravity;

/**
 * A text of the in-app payload: HTML text, colour (#rrggbb), size in sp and alignment.
 */
public class TextContent {

    public enum Align {
        /**
         * CENTER uses CENTER_HORIZONTAL, so only the horizontal placement changes.
         */
        LEFT(Gravity.LEFT), CENTER(Gravity.CENTER_HORIZONTAL), RIGHT(Gravity.RIGHT);

        private final int gravity;

        Align(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }

    private String text;
    private String fontColor;
    /**
     * Stays 0 when the payload gives no size.
     */
    private float fontSize;
    /**
     * Stays CENTER when the payload omits align.
     */
    private Align align = Align.CENTER;

    public String getText() {
        return text;
    }

    public String getFontColor() {
        return fontColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public Align getAlign() {
        return align;
    }
}
