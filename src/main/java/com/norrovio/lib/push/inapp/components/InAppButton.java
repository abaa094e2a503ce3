package com.norrovio.lib.push.inapp.components;

/**
 * The in-app's button row: one button, two stacked, two side by side, or none.
 */
public enum InAppButton {
    ONE_BUTTON, DOUBLE_BELOW_BUTTON, DOUBLE_BUTTON, NO_BUTTON
}
