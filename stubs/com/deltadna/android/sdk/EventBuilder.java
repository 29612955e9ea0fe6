/** Stand-in (stubs/) for deltaDNA's EventBuilder: event parameters in the order they were added. */
package com.deltadna.android.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventBuilder {
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    /** value may be a String, a number or a ProductBuilder. */
    public EventBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Map<String, Object> getParams() {
        return Collections.unmodifiableMap(params);
    }
}
