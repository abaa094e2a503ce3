package com.norrovio.model;

/**
 * Value types of user properties, stored by name (any case) in the UserProperties table.
 */
public enum CustomEventDetailType {
    STRING, NUMBER, BOOLEAN
}
