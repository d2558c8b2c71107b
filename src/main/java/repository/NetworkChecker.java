package repository;

import speedtest.TestTypeBase;
import speedtest2.SpeedTestState2;

/**
 * The state and measurements of the speed test in progress, kept between the test's events so a
 * screen that comes back can show where the test is.
 */
public final class NetworkChecker {
    private static volatile boolean running;

    private SpeedTestState2 state;
    public TestTypeBase result;

    /** True while a speed test runs: from its first state until it completes or fails. */
    public static boolean isRunning() {
        return running;
    }

    public SpeedTestState2 getState() {
        return state;
    }

    public void setState(SpeedTestState2 state) {
        this.state = state;
        // Static but set through any instance, so the latest setState on any instance decides
        // isRunning.
        running = state != null && state != SpeedTestState2.COMPLETED && !state.getError();
    }

    public boolean hasResult() {
        // A result counts only while a test runs; after completion or an error it is hidden.
        return result != null && isRunning();
    }
}
