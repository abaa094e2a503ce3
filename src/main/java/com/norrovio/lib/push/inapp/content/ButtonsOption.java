/*
 * Gson target of the payload's "buttons" member. A button left out stays null.
 */
package com.norrovio.lib.push.inapp.content;

public class ButtonsOption {
    private ButtonContent firstButton;
    private ButtonContent secondButton;

    public ButtonContent getFirstButton() {
        return firstButton;
    }

    public ButtonContent getSecondButton() {
        return secondButton;
    }
}
