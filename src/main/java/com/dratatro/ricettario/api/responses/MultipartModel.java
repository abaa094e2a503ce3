/*
 * Serializable bag of values keyed by string: setValue replaces any earlier value for the same
 * key, getValue returns null for an absent key, and getKeys returns the map's live key view.
 */
package com.dratatro.ricettario.api.responses;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class MultipartModel implements Serializable {

    private HashMap<String, Object> map = new HashMap<>();

    public MultipartModel() {
    }

    public void setValue(String key, Object value) {
        map.put(key, value);
    }

    public Set<String> getKeys() {
        return map.keySet();
    }

    public Object getValue(String key) {
        return map.get(key);
    }
}
