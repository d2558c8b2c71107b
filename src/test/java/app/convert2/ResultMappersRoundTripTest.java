/*
 * Checks three JSON mappers under Robolectric. A download summary mapped to JSON and read back
 * equals the original. Download test configs parse and map back, while a bad entry is reported.
 * Video progress survives a map and reverse. A recording crash reporter collects whatever the
 * config mapper reports.
 */
package app.convert2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.mapping.DownloadTestConfigMapper;
import app.measurement.TestSize;
import app.crash.CrashReporter;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import results.ThroughputSummary;
import results.VideoResult;
import app.config.ThroughputDownloadTestConfig;

/** Results and configs through their JSON mappers and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResultMappersRoundTripTest {

    /**
     * Collects each throwable or exception the config mapper reports; plain messages are dropped.
     */
    private final List<Throwable> reported = new ArrayList<>();
    private final CrashReporter reporter = new CrashReporter() {
        @Override public void reportThrowable(Throwable e) { reported.add(e); }
        @Override public void reportMessage(String message) { }
        @Override public void reportException(Exception e, String message) { reported.add(e); }
    };

    @Test
    public void downloadResultSurvivesJsonRoundTripWithNullsKept() throws Exception {
        // Several fields are null, so the round trip also checks that nulls are kept.
        ThroughputSummary result = new ThroughputSummary(7L, 3L, "hourly", "THROUGHPUT_DOWNLOAD",
                "http://127.0.0.1/results", 1700000000000L, 12.5, 11.0, "127.0.0.1", null,
                1048576L, 0, 4, 20, 25, null, "Miss", "0,30", "0,4096", null);
        ThroughputDownloadResultMapper mapper = new ThroughputDownloadResultMapper();

        JSONObject json = mapper.map(result);

        // The mapped JSON for this result must carry no THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC key.
        assertFalse(json.has("THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC"));
        // Reparsing the serialized text checks the string form, not only the in-memory JSON
        // object.
        assertEquals(result, mapper.reverse(new JSONObject(json.toString())));
    }

    @Test
    public void downloadConfigsParseAndOneBadEntryEmptiesTheList() throws Exception {
        DownloadTestConfigMapper mapper = new DownloadTestConfigMapper(reporter);
        // As the checks below show, test_size 2 maps to MEDIUM_TEST with a 25000 ms download
        // timeout.
        JSONArray json = new JSONArray("[{\"url\":\"http://127.0.0.1:1\",\"test_size\":2,\"probability\":40}]");

        List<ThroughputDownloadTestConfig> configs = mapper.map(json);

        assertEquals(1, configs.size());
        assertEquals(TestSize.MEDIUM_TEST, configs.get(0).getTestSize());
        assertEquals(25000L, configs.get(0).getDownloadTimeoutMs());
        // Mapping back writes the size as the number 2 again and keeps probability 40.
        JSONObject back = mapper.reverse(configs).getJSONObject(0);
        assertEquals(2, back.getInt("test_size"));
        assertEquals(40, back.getInt("probability"));

        // An entry without a url leaves the parsed list empty and is reported exactly once to the
        // crash reporter.
        assertTrue(mapper.map(new JSONArray("[{\"test_size\":2}]")).isEmpty());
        assertEquals(1, reported.size());
    }

    @Test
    public void videoProgressComesBackAsProgress() throws Exception {
        VideoResult.Progress progress = new VideoResult.Progress(9L, 3L, "video", "VIDEO",
                "http://127.0.0.1/results", 1700000000000L, 4000L, 30000L);
        VideoPlaybackResult mapper = new VideoPlaybackResult();

        // map followed by reverse must give back a Progress equal to the original.
        assertEquals(progress, mapper.reverse(mapper.map(progress)));
    }
}
