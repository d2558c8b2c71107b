/*
 * Adapts task callbacks to a JsonListener, so results and errors both reach the listener as
 * JSONObjects through accept; start and stop do nothing.
 */
package app.json;

import androidx.lifecycle.r_2;

import app.task.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.jobs.JsonReportCallback;

public final class JsonCallback implements TaskCallback {
    public final JsonListener callback;

    public JsonCallback(JsonReportCallback jsonReportCallback) {
        this.callback = jsonReportCallback;
    }

    @Override
    public final void onError(TaskCallback.ErrorType errorType) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // String.valueOf turns a null errorType into "null" instead of throwing.
        jSONObject.put("ERROR", String.valueOf(errorType));
        this.callback.accept(jSONObject);
    }

    @Override
    public final void onResult(r_2 result) {
        // The cast throws if the result's payload is not a JSONObject.
        this.callback.accept((JSONObject) result.c);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }
}
