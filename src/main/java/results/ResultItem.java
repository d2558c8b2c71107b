package results;

import android.os.Handler;

import callbacks.ResultListener;
import performance.rating.AppConfig;
import performance.rating.Rating;

/**
 * A speed-test result as a row of a list, with what the row's pending animations need.
 */
public final class ResultItem {
    public SpeedTestResult result;
    public final boolean animate;
    public Rating rating;
    public AppConfig config;
    public ResultListener listener;
    public Handler handler;
    public Runnable pendingRunnable;

    public ResultItem(SpeedTestResult result, boolean animate) {
        this.result = result;
        this.animate = animate;
    }
}
