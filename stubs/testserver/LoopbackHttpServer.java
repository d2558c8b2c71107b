// Stand-in for the measurement servers (download/upload, config, public IP lookup): HTTP on 127.0.0.1.
package testserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the measurement servers (speed-test download/upload, config, public IP lookup):
 * a small HTTP server on 127.0.0.1 that a test starts and points the code's config at.
 * GET /N.bin sends N bytes; GET /ip answers with the caller's address as plain text (the public IP
 * lookup); GET of a path given to {@link #respond} sends that body; POST reads the whole body and
 * answers with the number of bytes received.
 */
public final class LoopbackHttpServer implements AutoCloseable {
    private static final Pattern SIZED_PATH = Pattern.compile("/(\\d+)\\.bin$");

    private final HttpServer server;
    private final Map<String, byte[]> bodies = new HashMap<>();
    private final AtomicLong bytesReceived = new AtomicLong();

    public LoopbackHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Base URL of the server, e.g. http://127.0.0.1:12345 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes GET {@code path} answer with {@code body}. */
    public LoopbackHttpServer respond(String path, String body) {
        synchronized (bodies) {
            bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
        }
        return this;
    }

    /** Bytes received by POST requests so far. */
    public long bytesReceived() {
        return bytesReceived.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            long count = drain(exchange.getRequestBody());
            bytesReceived.addAndGet(count);
            send(exchange, 200, Long.toString(count).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body;
        synchronized (bodies) {
            body = bodies.get(path);
        }
        if (body != null) {
            send(exchange, 200, body);
            return;
        }
        if ("/ip".equals(path)) {
            // The caller here is always on loopback, so this answers a loopback address, never the
            // public address a real lookup would give.
            send(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress()
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher sized = SIZED_PATH.matcher(path);
        if (!sized.find()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        long size = Long.parseLong(sized.group(1));
        exchange.sendResponseHeaders(200, size);
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] chunk = new byte[8192];
            for (long left = size; left > 0; left -= chunk.length) {
                out.write(chunk, 0, (int) Math.min(chunk.length, left));
            }
        }
    }

    private static long drain(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int read; (read = in.read(buffer)) != -1; ) {
            total += read;
        }
        return total;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
