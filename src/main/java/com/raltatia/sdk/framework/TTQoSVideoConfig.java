package com.raltatia.sdk.framework;

import org.json.JSONObject;

/**
 * One entry of the configured video test list (a JSON object kept as given).
 */
class TTQoSVideoConfig {
    private final JSONObject config;

    public TTQoSVideoConfig(JSONObject config) {
        this.config = config;
    }

    @Override
    public String toString() {
        // The JSON object's own text; a null config makes this throw.
        return config.toString();
    }
}
