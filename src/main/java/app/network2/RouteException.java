/*
 * Unchecked wrapper for a connection IOException, kept both as cause and as lastConnectException.
 */
package app.network2;

import java.io.IOException;

public final class RouteException extends RuntimeException {
    public IOException lastConnectException;
    public IOException cause;

    public RouteException(IOException cause) {
        super(cause);
        this.cause = cause;
        lastConnectException = cause;
    }
}
