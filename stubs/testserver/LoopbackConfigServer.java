// Stand-in for the engine's configuration and results servers: HTTPS on 127.0.0.1 with a throwaway self-signed certificate.
package testserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the configuration and results servers the data-collection engine talks to: an
 * HTTPS server on 127.0.0.1 (the engine uploads results over HTTPS only). GET /config answers
 * with the configuration it was given ({@link #serveConfig}); a POST or PUT to /results is kept,
 * and {@link #uploads} reads the kept bodies back. Its certificate is made by keytool at start;
 * {@link #trustInThisProcess} makes this JVM's HTTPS connections trust it.
 */
public final class LoopbackConfigServer implements AutoCloseable {
    private static final char[] PASSWORD = "loopback".toCharArray();

    private final HttpsServer server;
    private final SSLContext sslContext;
    private final List<String> uploads = new ArrayList<>();
    private volatile byte[] config = new byte[0];

    public LoopbackConfigServer() throws Exception {
        sslContext = SSLContext.getInstance("TLS");
        KeyStore keyStore = selfSignedKeyStore();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Base URL of the server, e.g. https://127.0.0.1:12345 */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** URL the configuration is served at. */
    public String configUrl() {
        return url() + "/config";
    }

    /** URL results are uploaded to. */
    public String resultsUrl() {
        return url() + "/results";
    }

    /** Makes GET /config answer with {@code json}. */
    public LoopbackConfigServer serveConfig(String json) {
        config = json.getBytes(StandardCharsets.UTF_8);
        return this;
    }

    /**
     * Makes GET /config answer with the engine configuration this stand-in ships (engine-config.json
     * beside it): its jobs measure against {@code speedUrl}, play {@code videoUrl} and send their
     * results to this server.
     */
    public LoopbackConfigServer serveEngineConfig(String speedUrl, String videoUrl) throws IOException {
        try (InputStream in = LoopbackConfigServer.class.getResourceAsStream("engine-config.json")) {
            return serveConfig(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{{SPEED}}", speedUrl)
                    .replace("{{VIDEO}}", videoUrl).replace("{{RESULTS}}", resultsUrl()));
        }
    }

    /** Makes GET /config answer with the contents of {@code file}. */
    public LoopbackConfigServer serveConfig(File file) throws IOException {
        config = Files.readAllBytes(file.toPath());
        return this;
    }

    /** The bodies uploaded to /results so far, oldest first. */
    public List<String> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    /** Makes HTTPS connections opened in this JVM from now on trust this server's certificate. */
    public void trustInThisProcess() {
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("/results".equals(path) && ("POST".equals(method) || "PUT".equals(method))) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (uploads) {
                uploads.add(body);
            }
            send(exchange, 200, new byte[0]);
        } else if ("/config".equals(path) && "GET".equals(method)) {
            send(exchange, 200, config);
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static KeyStore selfSignedKeyStore() throws Exception {
        File file = File.createTempFile("loopback", ".p12");
        if (!file.delete()) {
            throw new IOException("cannot replace " + file);
        }
        Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "loopback", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        } finally {
            file.delete();
        }
        return keyStore;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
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
