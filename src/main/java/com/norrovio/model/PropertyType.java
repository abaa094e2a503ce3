/*
 * Pairs a raw value with its declared CustomEventDetailType.
 */
package com.norrovio.model;

public class PropertyType {
    private String value;
    private CustomEventDetailType type;

    public PropertyType(String value, CustomEventDetailType type) {
        this.value = value;
        this.type = type;
    }
}
