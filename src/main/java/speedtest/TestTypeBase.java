/*
 * A SpeedTestState built with 0, plus a TestType enum of ping, download and upload.
 */
package speedtest;

import speedtest2.SpeedTestState;

public final class TestTypeBase extends SpeedTestState {
    public TestTypeBase() {
        super(0);
    }

    public enum TestType {
        PING,
        DOWNLOAD,
        UPLOAD
    }
}
