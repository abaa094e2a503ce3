package com.norrovio.lib.push.inapp.content;

import com.norrovio.lib.push.inapp.components.ButtonAction;

/**
 * An in-app button: label, background colour, corner shape step, action id, action and its
 * content (voucher code or deep link).
 */
public class ButtonContent {
    private TextContent content;
    private String color;
    private String id;
    private int shape;
    private ButtonAction action;
    private String actionContent;

    public TextContent getContent() {
        return content;
    }

    public String getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public int getShape() {
        return shape;
    }

    public ButtonAction getAction() {
        return action;
    }

    public String getActionContent() {
        return actionContent;
    }
}
