/*
 * A map-backed JSON object whose typed getters convert whatever the key holds: numbers are
 * narrowed, text is parsed and nested maps are wrapped. set returns the object, so calls can be
 * chained.
 */
package flipboard.json;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object as a map. Numbers read from JSON are Long or Double; nested objects are maps.
 */
public class JsonObject extends HashMap<String, Object> {

    public JsonObject() {
    }

    public JsonObject(Map<String, Object> other) {
        super(other);
    }

    public final JsonObject set(String key, Object value) {
        put(key, value);
        return this;
    }

    public final String getString(String key) {
        Object value = get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * False when the key is missing; the strings "true"/"false" are read too.
     */
    public final boolean getBoolean(String key) {
        Object value = get(key);
        // A Boolean is used as it is; anything else is parsed from its text, so "TRUE" is true and
        // 1 is false.
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * 0 when the key is missing.
     */
    public final int getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            // A Long or Double is narrowed, so 3.9 gives 3.
            return ((Number) value).intValue();
        }
        // A non-numeric string throws NumberFormatException.
        return value != null ? Integer.parseInt(value.toString()) : 0;
    }

    /**
     * The object under the key (a nested JSON object as a JsonObject), or null.
     */
    @SuppressWarnings("unchecked")
    public final JsonObject getObject(String key) {
        Object value = get(key);
        if (value instanceof JsonObject) {
            return (JsonObject) value;
        }
        // A plain Map is copied into a new JsonObject, so changes to the copy do not reach the
        // parent.
        return value instanceof Map ? new JsonObject((Map<String, Object>) value) : null;
    }
}
