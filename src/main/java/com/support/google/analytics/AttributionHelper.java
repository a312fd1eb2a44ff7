package com.support.google.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the install attribution: each attribute under its key, and each source's attributes under
 * the source's name.
 */
public class AttributionHelper {
    /**
     * One shared instance for the whole process.
     */
    private static final AttributionHelper instance = new AttributionHelper();
    /**
     * Attribute keys and source names share this one map, so a source named like an attribute key
     * replaces it, and the reverse.
     */
    public final Map<String, Object> attributes = new HashMap<>();

    public static AttributionHelper getInstance() {
        return instance;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttributes(String source, Map<String, Object> attrs) {
        attributes.put(source, attrs);
    }
}
