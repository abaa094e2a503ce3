package com.norrovio.exception;

/**
 * A required SDK setting (manifest meta-data com.norrovio.lib.proprties.&lt;key&gt;) is missing.
 */
public class NotFoundRequiredPropertiesException extends Exception {
    public NotFoundRequiredPropertiesException(String key) {
        super("Missing required property " + key);
    }
}
