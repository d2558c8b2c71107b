package callbacks;

import org.json.JSONObject;

/** Receives a JSON document a job produced. */
public interface JsonCallback {
    /**
     * Called with the document the job produced, already parsed.
     */
    void onJson(JSONObject json);
}
