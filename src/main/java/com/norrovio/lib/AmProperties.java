package com.norrovio.lib;

import com.google.gson.JsonObject;

/**
 * Properties of one tracked event; adding a key again replaces its value.
 */
public class AmProperties {
    private final JsonObject properties = new JsonObject();

    public AmProperties addProperty(String key, String value) {
        properties.addProperty(key, value);
        return this;
    }

    public AmProperties addProperty(String key, long value) {
        properties.addProperty(key, value);
        return this;
    }

    public AmProperties addProperty(String key, boolean value) {
        properties.addProperty(key, value);
        return this;
    }

    /**
     * The properties as a JSON object.
     */
    @Override
    public String toString() {
        return properties.toString();
    }
}
