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

    public SpeedTestResult() {
    }
}
