/*
 * Samples this app's received and sent byte counts in a loop until the thread is interrupted. Each
 * sample holds the totals since the monitor started, stamped with its uptime offset from the
 * session start, and goes into the session's sample list.
 */
package app.net;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.Locale;

import video.EventRecorderFactory;
import video.measurement.MeasurementSession;
import video.measurement.ScreenStateTriggerType;

public final class TrafficMonitor implements Runnable {
    public final MonitorState host;

    public TrafficMonitor(MonitorState monitorState) {
        this.host = monitorState;
    }

    @Override
    public final void run() {
        // Baseline read once before the loop; e.g. 5,000,000 here and 7,097,152 later yields a
        // 2,097,152-byte delta in that sample.
        long uidRxBytes = TrafficStats.getUidRxBytes(this.host.uidInfo.uid);
        long uidTxBytes = TrafficStats.getUidTxBytes(this.host.uidInfo.uid);
        while (!Thread.currentThread().isInterrupted()) {
            AppInfo appInfo = this.host.uidInfo;
            long rx = TrafficStats.getUidRxBytes(appInfo.uid);
            long tx = TrafficStats.getUidTxBytes(appInfo.uid);
            // Bytes transferred since the monitor started
            TrafficSnapshot trafficSnapshot = new TrafficSnapshot(rx - uidRxBytes, tx - uidTxBytes);

            String.format(Locale.US, "[DOWNLOAD] %.02f MB - [UPLOAD] %.02f MB",
                    trafficSnapshot.rxBytes /1048576.0,
                    trafficSnapshot.txBytes / 1048576.0);

            ScreenStateTriggerType screenStateTriggerType = (ScreenStateTriggerType) this.host.consumer;
            MeasurementSession session = screenStateTriggerType.session;
            long uptimeMillis = SystemClock.uptimeMillis() - session.startUptimeMillis;
            // Synchronizes on the list itself, so code reading it under the same lock sees whole
            // additions.
            synchronized (session.trafficSamples) {
                session.trafficSamples.add(new TrafficSample(trafficSnapshot, uptimeMillis));
            }

            // Pauses between samples; the interrupt flag is checked only at the loop top, so a
            // stop takes effect after the current sample.
            EventRecorderFactory.sleepQuietly(30L);
        }
    }
}
