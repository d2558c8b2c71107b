/*
 * Feeds the same three information elements through extractElements under two configurations and
 * compares the WifiInfoElement lists that come back by equality.
 */
package app.wifi;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;
import app.config.WifiScanConfig;
import app.jobs.WifiInfoElement;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Information elements of a scan result, cut to the configured count and size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WifiInfoElementExtractorTest {

    @Test
    public void elementsAndTheirBytesAreLimitedByTheConfig() {
        List<ScanResult.InformationElement> elements = Arrays.asList(
                new ScanResult.InformationElement(0, 0, new byte[] {'a', 'b', 'c', 'd'}),
                new ScanResult.InformationElement(221, 0, new byte[] {1, 2}),
                new ScanResult.InformationElement(255, 35, new byte[] {3}));

        List<WifiInfoElement> limited =
                WifiInfoElementExtractor.extractElements(elements, new WifiScanConfig(10, 600000L, true, 2, 3));
        List<WifiInfoElement> all =
                WifiInfoElementExtractor.extractElements(elements, new WifiScanConfig(10, 600000L, true, -1, -1));

        assertEquals(Arrays.asList(new WifiInfoElement(0, 0, "YWJj"), new WifiInfoElement(221, 0, "AQI=")), limited);
        assertEquals(3, all.size());
        assertEquals(new WifiInfoElement(255, 35, "Aw=="), all.get(2));
    }
}
