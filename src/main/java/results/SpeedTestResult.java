package results;

/**
 * One speed-test result, as stored in the speed_test table and shown on the screens.
 */
public class SpeedTestResult {
    public long id;
    public String name;
    public long time;
    public double latitude;
    public double longitude;
    public int connectionType;
    public String networkNameSim;
    public String networkName;
    public long latency;
    public long downloadSpeed;
    public long uploadSpeed;
    public String publicIp;
    public String internalIp;
    public String ssid;
    public String appPerformance;
    public int networkType;
    public long downloadSize;
    public long uploadSize;

    /**
     * For filling in field by field. Fields left unset stay 0, 0.0 or null.
     */
    public SpeedTestResult() {
    }

    /** The values a running or finished speed test measured so far. */
    public SpeedTestResult(speedtest2.SpeedTestState state) {
        // Only these fields come from the state. id, name, the coordinates, networkName, the
        // internal IP, ssid and appPerformance stay at their defaults.
        this.time = state.getStartTime();
        this.connectionType = state.getConnectionType();
        this.networkType = state.getNetworkType();
        this.latency = state.getLatency();
        // Rounded to the nearest whole value, so 12.5 becomes 13 and 12.4 becomes 12.
        this.downloadSpeed = Math.round(state.getDownloadSpeed());
        this.uploadSpeed = Math.round(state.getUploadSpeed());
        this.downloadSize = state.getDownloadBytes();
        this.uploadSize = state.getUploadBytes();
        this.publicIp = state.getIpAddress();
        this.networkNameSim = state.getCarrier();
    }
}
