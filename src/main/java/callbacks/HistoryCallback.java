package callbacks;

import results.SpeedTestResult;

/**
 * The screen that hosts the history list: told when a result is tapped, to open its details.
 */
public interface HistoryCallback {

    /**
     * Called with the tapped result so the host can open its detail view.
     */
    void onResultSelected(SpeedTestResult result);
}
