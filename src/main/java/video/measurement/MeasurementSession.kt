package video.measurement

import app.net.TrafficSample

/**
 * One measurement's run: when it started (uptime ms) and the app's traffic sampled during it.
 */
open class MeasurementSession {
    @JvmField
    var startUptimeMillis = 0L

    /**
     * finishTest reads this list while holding the list's own lock.
     */
    @JvmField
    val trafficSamples = ArrayList<TrafficSample>()
}
