/*
 * Measures download throughput with several worker threads feeding one shared test object. Workers
 * report each chunk through recordDataChunk, which marks the first transfer, accumulates byte
 * counts and samples time and bytes into the shared LatencyResult. scheduleStart arms the timer
 * task once, logEvent stamps events relative to startTime, and stop shuts down the detector and
 * poller before building the event report. Counters shared across threads are read and written
 * under the test's monitor, and samples under the result's monitor.
 */
package app.network3;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import app.config.SpeedTestConfig;
import net.alletec.ThreadTrafficTagger;
import app.device2.AppInfo;
import app.device2.DeviceSdk;
import app.http.ConnectionFactory;
import app.speedtest.LatencyResult;
import app.speedtest.Observers;
import app.speedtest.TestTimerTask;
import app.status.StatusFlags;
import network.EventRecorder;
import network.HolidayLayoutListener;
import network.TestMetrics;
import util.ContinuousNetworkDetector;
import util.ProbeFactory;
import util.ScreenMonitor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BandwidthTest extends Observers {
    public final AppInfo ioStrategy;
    public ConnectionFactory connector;
    public final Context context;
    public TestMetrics eventReporter;
    public final ThreadTrafficTagger startGate;
    public final TelephonyManager telephonyManager;
    public ContinuousNetworkDetector monitor;
    public ScreenMonitor poller;
    public ThreadFactory threadFactory;
    /**
     * Base for logEvent timestamps; while it stays 0 the logged offsets are raw elapsedRealtime
     * values.
     */
    public long startTime = 0;
    /**
     * Set by any worker that sees the download threshold, and checked by every worker after it
     * finishes so the threshold callback can fire.
     */
    public AtomicBoolean downloadThresholdReached = new AtomicBoolean(false);
    public final StatusFlags dataCollector;
    public final DeviceSdk settings;

    public BandwidthTest(Context context, TelephonyManager telephonyManager, StatusFlags statusFlags,
            long duration, int threadCount, SpeedTestConfig speedTestConfig, EventRecorder eventRecorder,
            ContinuousNetworkDetector continuousNetworkDetector, ProbeFactory probeFactory,
            DeviceSdk deviceSdk, ThreadTrafficTagger threadTrafficTagger, AppInfo appInfo, ThreadFactory threadFactory) {
        super(duration, threadCount, speedTestConfig);
        this.context = context;
        this.telephonyManager = telephonyManager;
        this.dataCollector = statusFlags;
        this.eventReporter = eventRecorder;
        this.monitor = continuousNetworkDetector;
        this.poller = probeFactory;
        this.settings = deviceSdk;
        TestType type = TestType.DOWNLOAD;
        this.startGate = threadTrafficTagger;
        this.threadFactory = threadFactory;
        // The timer task is bound to the DOWNLOAD test type, and it is the task that scheduleStart
        // and the workers later hand to the timer.
        this.scheduledTask = new TestTimerTask(this, type);
        this.ioStrategy = appInfo;
    }

    public static void recordDataChunk(BandwidthTest bandwidthTest, int byteCount) {
        boolean hasObservers;
        // Chunks are ignored when no observer is registered or the test has finished.
        synchronized (bandwidthTest) {
            hasObservers = !bandwidthTest.observers.isEmpty();
        }
        if (hasObservers && !bandwidthTest.finished) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Only the first chunk across all threads wins this getAndSet; it records the time to
            // first byte from connectStartTime, notifies the listener, schedules the timer and
            // returns without adding its byte count.
            if (!bandwidthTest.transferStarted.getAndSet(true)) {
                long firstByteDelay = elapsedRealtime - bandwidthTest.connectStartTime;
                LatencyResult latencyResult = bandwidthTest.result;
                latencyResult.firstByteDelay = firstByteDelay;
                bandwidthTest.transferStartTime = elapsedRealtime;
                Observers.Listener listener = bandwidthTest.listener;
                if (listener != null) {
                    listener.onTransferStarted(latencyResult);
                }
                bandwidthTest.logEvent("DATA_TRANSFER_STARTED", null);
                bandwidthTest.scheduleStart();
                return;
            }
            long chunkSize = byteCount;
            synchronized (bandwidthTest) {
                bandwidthTest.bytesRead += chunkSize;
            }
            if (!bandwidthTest.finished) {
                long lastSampleTime;
                synchronized (bandwidthTest) {
                    lastSampleTime = bandwidthTest.lastSampleTime;
                }
                // Samples are throttled to at most one per 30 ms of elapsedRealtime: with the last
                // sample at 1000, chunks at 1020 and 1030 only add bytes, while a chunk at 1031
                // records a sample.
                if (elapsedRealtime > lastSampleTime + 30) {
                    synchronized (bandwidthTest) {
                        bandwidthTest.lastSampleTime = elapsedRealtime;
                    }
                    LatencyResult latencyResult2 = bandwidthTest.result;
                    // Time samples are offsets from the first transfer, paired by index with the
                    // byte totals appended just below.
                    long transferTime = elapsedRealtime - bandwidthTest.transferStartTime;
                    synchronized (latencyResult2) {
                        latencyResult2.transferTime = transferTime;
                        latencyResult2.timeSamples.add(Long.valueOf(transferTime));
                    }
                    LatencyResult latencyResult3 = bandwidthTest.result;
                    long totalBytes = bandwidthTest.bytesRead;
                    synchronized (latencyResult3) {
                        latencyResult3.totalBytes = totalBytes;
                        latencyResult3.byteSamples.add(Long.valueOf(totalBytes));
                    }
                    bandwidthTest.onSampleRecorded();
                }
            }
        }
    }

    @Override
    public final String stop() {
        // The detector and poller may be absent, so each is stopped only when set, and the STOP
        // event is logged before the report is built.
        ContinuousNetworkDetector continuousNetworkDetector = this.monitor;
        if (continuousNetworkDetector != null) {
            continuousNetworkDetector.stop();
        }
        ScreenMonitor screenMonitor = this.poller;
        if (screenMonitor != null) {
            screenMonitor.stop();
        }
        logEvent("STOP", null);
        return this.eventReporter.buildReport();
    }

    public final void logEvent(String event, HolidayLayoutListener.Attribute[] attributes) {
        // Each event is timestamped with the milliseconds since startTime.
        this.eventReporter.record(event, attributes, SystemClock.elapsedRealtime() - this.startTime);
    }

    public final void scheduleStart() {
        // The flag lets only the first caller schedule the task, so later calls from the first
        // chunk and from every worker's finally block have no further effect.
        if (!this.startScheduled.getAndSet(true)) {
            this.timer.schedule(this.scheduledTask, this.scheduleDelay);
        }
    }
}
