/*
 * False for null and ""; a single space counts.
 */
package com.norrovio.lib.helper;

public class StringTools {
    public static boolean hasLength(String value) {
        return value != null && value.length() > 0;
    }
}
