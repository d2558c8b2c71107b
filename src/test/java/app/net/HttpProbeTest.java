/*
 * Before each test, starts a JDK HttpServer on a free loopback port with /ok answering 204 and
 * /missing answering 404, and stops it after the test. Each test builds an HttpProbe over a
 * ThreadTrafficTagger with DeviceSdk(0). It checks the status that checkUrlStatus returns and the
 * null that fetchPage returns over plain HTTP.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import app.device2.DeviceSdk;
import net.alletec.ThreadTrafficTagger;

/**
 * HttpProbe against a server on 127.0.0.1: the HEAD status, and the error paths of both probes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpProbeTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", exchange -> {
            // A length of -1 sends no response body, which suits both a 204 and a reply to HEAD.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // Since port 0 was requested, the port actually bound is read back to build the base URL.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for exchanges in progress.
        server.stop(0);
    }

    @Test
    public void headRequestReportsStatusCode() {
        HttpProbe probe = new HttpProbe(new ThreadTrafficTagger(new DeviceSdk(0)));

        assertEquals(204, probe.checkUrlStatus(base + "/ok"));
        assertEquals(404, probe.checkUrlStatus(base + "/missing"));
    }

    @Test
    public void invalidUrlOrPlainHttpPageGiveNoResult() {
        HttpProbe probe = new HttpProbe(new ThreadTrafficTagger(new DeviceSdk(0)));

        // Input that is not a URL gives -1 instead of an exception.
        assertEquals(-1, probe.checkUrlStatus("not a url"));
        // fetchPage needs HTTPS: a plain http connection fails the cast and yields null.
        assertNull(probe.fetchPage(base + "/ok"));
    }
}
