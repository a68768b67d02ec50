package org.galvovo.libadblockplus;

import java.util.Map;

/**
 * Stand-in for the native ad-block library's script value (see FilterEngine): a read-only view of
 * a string, an object (map of properties) or null.
 */
public class JsValue {
    private final Object value;

    public JsValue(Object value) {
        this.value = value;
    }

    public boolean isNull() {
        return value == null;
    }

    public String asString() {
        return value == null ? null : String.valueOf(value);
    }

    public JsValue getProperty(String name) {
        return new JsValue(value instanceof Map ? ((Map<?, ?>) value).get(name) : null);
    }
}
