/*
 * Exercises the Downloader built by HttpClientFactory against a LoopbackHttpServer. downloader()
 * gives it a crash reporter that does nothing and a listener that appends each result and progress
 * value to this test's lists. The assertions read those lists right after download returns, so the
 * result is expected by then. One test fetches a 100000-byte body and checks the data and the
 * final progress. The other closes the server before downloading, so the connection is refused.
 */
package app.telephony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device2.DeviceSdk;
import app.crash.CrashReporter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import net.alletec.Downloader;
import net.alletec.RequestResult;
import net.alletec.ThreadTrafficTagger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testserver.LoopbackHttpServer;

/** The SDK's HTTP download worker against the loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpDownloaderTest {

    private final List<RequestResult> results = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();

    private Downloader downloader() {
        CrashReporter reporter = new CrashReporter() {
            @Override public void reportThrowable(Throwable e) { }
            @Override public void reportMessage(String message) { }
            @Override public void reportException(Exception e, String message) { }
        };
        Downloader downloader =
                new HttpClientFactory(new ThreadTrafficTagger(new DeviceSdk()), reporter).createDownloader();
        downloader.setCallback(new Downloader.DownloadListener() {
            @Override public void onResult(RequestResult result) { results.add(result); }
            @Override public void onProgress(int totalBytesDownloaded) { progress.add(totalBytesDownloaded); }
        });
        return downloader;
    }

    @Test
    public void downloadsTheWholeBodyAndReportsProgress() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            // The test expects this path to return a body of 100000 zero bytes.
            downloader().download(server.url() + "/100000.bin", new HashMap<>(), 0);
        }
        assertEquals(1, results.size());
        assertArrayEquals(new byte[100000], ((RequestResult.Success) results.get(0)).getData());
        // The last progress value must equal the full length, 100000.
        assertEquals(100000, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void refusedConnectionRetriesThenReportsIdle() throws Exception {
        String url;
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            // Only the URL is kept: leaving the try block closes the server, so nothing listens at
            // that address during the download.
            url = server.url() + "/config.json";
        }
        downloader().download(url, new HashMap<>(), 0);
        assertEquals(1, results.size());
        // Idle is a single shared instance, so an identity check is enough.
        assertTrue(results.get(0) == RequestResult.Idle.INSTANCE);
    }
}
