/*
 * Picks a TLS connection spec for a socket and applies it, trying the configured specs in list
 * order across repeated calls. Each call resumes at nextModeIndex, takes the first spec compatible
 * with the socket, moves the index past it, and notes whether any later compatible spec remains.
 * The chosen spec's cipher suites and TLS versions are narrowed to what the socket has enabled and
 * written back to the socket.
 */
package app.network2;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.SSLSocket;

import app.http.CipherSuite;
import app.http.ConnectionSpec;
import app.httputil.Util;

public final class ConnectionSpecSelector {
    public final List<ConnectionSpec> connectionSpecs;
    /**
     * Index of the first spec the next call will consider; starts at 0 and only moves forward.
     */
    public int nextModeIndex = 0;
    /**
     * Never set in this class; when true, configureSecureSocket appends TLS_FALLBACK_SCSV if the
     * socket supports it.
     */
    public boolean isFallback;
    // Whether a later spec could still be tried as a fallback.
    public boolean isFallbackCompatible;

    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Throws UnknownServiceException when no spec from nextModeIndex onward fits. Example: specs
     * [A, B, C] with only A and C compatible; the first call returns A, sets the index to 1 and
     * the flag true; the second skips B, returns C, sets 3 and the flag false; a third call
     * throws.
     */
    public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
        ConnectionSpec tlsConfiguration = null;
        int i = nextModeIndex;
        int n = connectionSpecs.size();
        for (int i2 = i; i2 < n; ++i2) {
            ConnectionSpec tlsConfiguration2 = connectionSpecs.get(i2);
            if (tlsConfiguration2.isCompatible(sslSocket)) {
                tlsConfiguration = tlsConfiguration2;
                nextModeIndex = i2 + 1;
                break;
            }
        }

        if (tlsConfiguration == null) {
            throw new UnknownServiceException("Unable to find acceptable protocols. isFallback=" + isFallback + ", modes=" + connectionSpecs + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
        } else {
            // Reset first so a true left from an earlier call cannot survive when no later spec
            // fits.
            isFallbackCompatible = false;
            for (int i2 = nextModeIndex; i2 < connectionSpecs.size(); ++i2) {
                if (connectionSpecs.get(i2).isCompatible(sslSocket)) {
                    isFallbackCompatible = true;
                    break;
                }
            }

            boolean isFallback = this.isFallback;

            String[] strings1 = tlsConfiguration.cipherSuites;
            // A null list in the spec means no limit, so the socket's enabled suites are kept;
            // otherwise only suites both enabled and listed survive, matched by
            // CipherSuite.ORDER_BY_NAME.
            String[] cipherSuites = strings1 != null ? Util.intersect(CipherSuite.ORDER_BY_NAME, sslSocket.getEnabledCipherSuites(), strings1) : sslSocket.getEnabledCipherSuites();
            String[] tlsVersions = tlsConfiguration.tlsVersions;
            String[] enabledProtocols = tlsVersions != null ? Util.intersect(Util.NATURAL_ORDER, sslSocket.getEnabledProtocols(), tlsVersions) : sslSocket.getEnabledProtocols();
            String[] supportedCipherSuites = sslSocket.getSupportedCipherSuites();

            Comparator orderByName = CipherSuite.ORDER_BY_NAME;
            // Position of TLS_FALLBACK_SCSV among the socket's supported suites, matched by name;
            // -1 means the socket lacks it.
            int i2 = -1;
            for (int k = 0; k < supportedCipherSuites.length; ++k) {
                if (orderByName.compare(supportedCipherSuites[k], "TLS_FALLBACK_SCSV") == 0) {
                    i2 = k;
                    break;
                }
            }
            // On a fallback attempt the signalling suite goes last, copied from the supported
            // array so the socket's own spelling is used.
            if (isFallback && i2 != -1) {
                String[] combined = new String[cipherSuites.length + 1];
                System.arraycopy(cipherSuites, 0, combined, 0, cipherSuites.length);
                combined[combined.length - 1] = supportedCipherSuites[i2];
                cipherSuites = combined;
            }

            // Builds a spec from the chosen one with the narrowed lists and applies only its
            // non-null lists; the caller still gets the unmodified chosen spec.
            ConnectionSpec.Builder builder = new ConnectionSpec.Builder(tlsConfiguration);
            builder.cipherSuites(cipherSuites);
            builder.tlsVersions(enabledProtocols);
            ConnectionSpec tlsConfiguration3 = new ConnectionSpec(builder);
            String[] enabledProtocols2 = tlsConfiguration3.tlsVersions;
            if (enabledProtocols2 != null) {
                sslSocket.setEnabledProtocols(enabledProtocols2);
            }

            String[] enabledCipherSuites2 = tlsConfiguration3.cipherSuites;
            if (enabledCipherSuites2 != null) {
                sslSocket.setEnabledCipherSuites(enabledCipherSuites2);
            }

            return tlsConfiguration;
        }
    }
}
