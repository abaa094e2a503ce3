/*
 * Copies a string map into a Bundle, one string extra per entry; a null map gives an empty bundle.
 */
package com.norrovio.lib.helper;

import android.os.Bundle;

import java.util.Map;

public class MiscTools {
    public static Bundle convertMapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }
}
