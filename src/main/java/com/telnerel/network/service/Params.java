package com.telnerel.network.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns alternating key and value arguments into a HashMap for the service classes.
 */
class Params {

    static Map<String, Object> of(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Pairs are read two at a time. An odd count throws ArrayIndexOutOfBoundsException on the
        // last key, a non-String key throws ClassCastException, and a repeated key keeps its last
        // value. Example: of("page", 1, "pageSize", 20) gives {page=1, pageSize=20}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
