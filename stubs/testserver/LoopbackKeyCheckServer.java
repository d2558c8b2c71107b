// Stand-in for the SDK's deployment-key check (a licence server): HTTP on 127.0.0.1 that refuses every key.
package testserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the server the SDK asks whether its deployment key is valid: GET /tokenCheck
 * always answers 403, whatever the key. It keeps the query of each check it got.
 */
public final class LoopbackKeyCheckServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> checks = new CopyOnWriteArrayList<>();

    public LoopbackKeyCheckServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers 403 to every key, even a valid one, which a real key check would accept.
        server.createContext("/tokenCheck", exchange -> {
            checks.add(exchange.getRequestURI().getQuery());
            byte[] body = "refused".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** The URL the SDK's configuration names as its key check. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tokenCheck";
    }

    /** The query of each key check asked so far, oldest first. */
    public List<String> checks() {
        return checks;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
