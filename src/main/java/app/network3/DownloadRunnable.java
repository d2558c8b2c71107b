/*
 * Body of one download worker thread. It waits for the shared start signal, opens the test's
 * connection, streams the test URL in 8 KiB reads and reports each chunk to the shared
 * BandwidthTest until end of stream, test completion, the time limit or the data threshold. Errors
 * go to the test's event reporter, and cleanup always untags the thread, closes the stream,
 * disconnects and arms the timer task.
 */
package app.network3;

import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.io.ApiHelper;
import app.speedtest.Observers;
import network.HolidayLayoutListener;

public final class DownloadRunnable implements Runnable {
    public final BandwidthTest test;

    public DownloadRunnable(BandwidthTest bandwidthTest) {
        this.test = bandwidthTest;
    }

    @Override
    public final void run() {
        String threadName = Thread.currentThread().getName();
        // Every event logged by this worker carries its thread name, so events from parallel
        // workers can be told apart.
        HolidayLayoutListener.Attribute[] args = {new HolidayLayoutListener.Attribute(threadName, "THREAD_NAME")};
        HttpURLConnection connection = null;
        InputStream bufferedInputStream = null;
        try {
            BandwidthTest bandwidthTest = this.test;
            bandwidthTest.startGate.tagThread(Thread.currentThread());
            // Blocks until startLatch is released, so the workers begin transferring together.
            bandwidthTest.startLatch.await();
            bandwidthTest.logEvent("THREAD_STARTED", args);
            connection = this.test.connector.openConnection();
            BandwidthTest bandwidthTest2 = this.test;
            // Only the first worker to get here sets connectStartTime, which recordDataChunk later
            // uses for the first-byte delay.
            if (!bandwidthTest2.connectStarted.getAndSet(true)) {
                bandwidthTest2.connectStartTime = SystemClock.elapsedRealtime();
            }
            connection.connect();
            byte[] buffer = new byte[8192];
            InputStream openStream = new URL(this.test.connector.getUrl()).openStream();
            bufferedInputStream = new BufferedInputStream(openStream);
            bufferedInputStream.read(buffer);
            while (!Thread.currentThread().isInterrupted()) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1 || this.test.finished) {
                    break;
                } else if (this.test.isTimeLimitReached(Observers.TestType.DOWNLOAD)) {
                    BandwidthTest bandwidthTest3 = this.test;
                    bandwidthTest3.cancelSchedule();
                    bandwidthTest3.finish();
                    try {
                        bandwidthTest3.timer.schedule(bandwidthTest3.scheduledTask, 0L);
                    } catch (IllegalStateException ignored) {
                    }
                    break;
                } else {
                    BandwidthTest.recordDataChunk(this.test, read);
                    BandwidthTest bandwidthTest4 = this.test;
                    // The threshold is checked after recording, so the chunk that crosses it is
                    // counted; the shared flag is set for the check after the loop.
                    if (bandwidthTest4.isThresholdReached(Observers.TestType.DOWNLOAD)) {
                        bandwidthTest4.downloadThresholdReached.set(true);
                        bandwidthTest4.logEvent("DOWNLOAD_THRESHOLD_REACHED", args);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            BandwidthTest bandwidthTest5 = this.test;
            bandwidthTest5.eventReporter.recordError(e, SystemClock.elapsedRealtime() - bandwidthTest5.startTime);
        } finally {
            BandwidthTest bandwidthTest6 = this.test;
            bandwidthTest6.startGate.untagThread(Thread.currentThread());
            ApiHelper.closeQuietly(bufferedInputStream);
            if (connection != null) {
                connection.disconnect();
            }
            // Runs even on error or when no data arrived, so the timer task still gets scheduled.
            this.test.scheduleStart();
        }
        this.test.logEvent("THREAD_FINISHED", args);
        // The flag is shared, so every worker that reaches this point after any worker crossed the
        // threshold calls onThresholdReached.
        if (this.test.downloadThresholdReached.get()) {
            this.test.onThresholdReached(Observers.TestType.DOWNLOAD);
        }
    }
}
