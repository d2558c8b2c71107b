/*
 * Runs DeviceIpRepository.fetchPublicIp against the loopback HTTP server, once while it listens
 * and once after it has closed.
 */
package ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import app.device2.DeviceSdk;
import net.alletec.ThreadTrafficTagger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testserver.LoopbackHttpServer;

/** The public IP lookup against the loopback server, which answers with the address it saw. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceIpRepositoryTest {

    private DeviceIpRepository repository(String url) {
        // The endpoint is given as a lambda returning url, with a private preferences file named
        // ip and a traffic tagger built on a fresh DeviceSdk.
        return new DeviceIpRepository(() -> url,
                RuntimeEnvironment.getApplication().getSharedPreferences("ip", Context.MODE_PRIVATE),
                new ThreadTrafficTagger(new DeviceSdk()));
    }

    @Test
    public void lookupGivesTheAddressTheServerSaw() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            assertEquals("127.0.0.1", repository(server.url() + "/ip").fetchPublicIp());
        }
    }

    @Test
    public void lookupServerDownGivesNoAddress() throws Exception {
        String url;
        // The URL is taken while the server runs and used after try-with-resources has closed it,
        // so nothing answers there and the lookup is expected to give null rather than throw.
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            url = server.url() + "/ip";
        }
        assertNull(repository(url).fetchPublicIp());
    }
}
