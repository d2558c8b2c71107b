package speedtest.ui;

// Runnable that shows the monster dialog.
public final class ResultsRefresher implements Runnable {
    /**
     * Wraps showDrataDex as a Runnable so it can be posted or delayed.
     */
    public final SpeedTestFragment fragment;

    public ResultsRefresher(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showDrataDex();
    }
}
