package com.belrevex.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries a String map (e.g. HTTP headers) through an Intent extra.
 */
public class SerializableMap implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Declared as HashMap, not Map, so the field's own type is serializable.
     */
    private HashMap<String, String> map;

    public SerializableMap() {
    }

    public SerializableMap(Map<String, String> map) {
        setMap(map);
    }

    /**
     * Returns the internal copy, so changes to it travel with this object.
     */
    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        // Copied into a HashMap so the content is serializable whatever the source map is
        this.map = map == null ? null : new HashMap<String, String>(map);
    }
}
