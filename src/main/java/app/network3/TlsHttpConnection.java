/*
 * Opens HTTPS connections to a test server's endpoint and installs a TlsSocketFactory on each one
 * before returning it.
 */
package app.network3;

import app.config.TestServer;
import transfer.HttpRequest;
import app.net.TlsSocketFactory;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public final class TlsHttpConnection extends HttpRequest {
    @Override
    public final HttpURLConnection openConnection() {
        // The cast needs the superclass to return an HttpsURLConnection, so a non-HTTPS endpoint
        // ends in a ClassCastException here.
        HttpsURLConnection openConnection = (HttpsURLConnection) super.openConnection();
        try {
            // If building the factory throws one of the caught exceptions, the connection is
            // returned with its default socket factory.
            openConnection.setSSLSocketFactory(new TlsSocketFactory());
        } catch (NullPointerException | NoSuchAlgorithmException | KeyManagementException ignored) {
        }
        return openConnection;
    }

    public TlsHttpConnection(TestServer testServer) {
        super(testServer.getEndpoint());
    }
}
