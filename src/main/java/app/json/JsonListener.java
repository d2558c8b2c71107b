/*
 * Single-method sink for JSONObjects; JsonCallback sends both results and errors here.
 */
package app.json;

import org.json.JSONObject;

public interface JsonListener {
    void accept(JSONObject jSONObject);
}
