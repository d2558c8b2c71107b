/*
 * Interceptor step that gets a connection for the request and passes the request on with a codec
 * bound to it. It asks the chain's stream allocation for a healthy connection using the chain's
 * three timeouts and the client's retry setting, builds a codec on that connection, stores the
 * codec on the allocation under the pool lock, then calls proceed with the allocation's
 * connection.
 */
package app.network2;

import java.io.IOException;

import app.http.HttpClient;
import app.http.Interceptor;
import app.http.Request;
import app.http.Response;
import app.httpcodec.HttpCodec;
import app.httpcodec.RealInterceptorChain;

public final class ConnectInterceptor implements Interceptor {

    public final HttpClient client;

    public ConnectInterceptor(HttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(RealInterceptorChain realInterceptorChain) {

        Request request = realInterceptorChain.request;
        StreamAllocation streamAllocation = realInterceptorChain.streamAllocation;

        // Every method except GET asks for the more thorough health check of the connection.
        boolean doExtensiveHealthChecks = !request.method.equals("GET");

        HttpClient httpClient = this.client;
        HttpCodec httpCodec;
        try {
            httpCodec =
                    streamAllocation.findHealthyConnection(realInterceptorChain.connectTimeout,
                            realInterceptorChain.readTimeout, realInterceptorChain.writeTimeout,
                            httpClient.retryOnConnectionFailure, doExtensiveHealthChecks
                    )
                            .newCodec(
                                    httpClient, realInterceptorChain,
                                    streamAllocation
                            );

            // Stored while holding the connection pool's monitor, so other code locking the pool
            // sees the codec change as one step.
            synchronized (streamAllocation.connectionPool) {
                streamAllocation.codec = httpCodec;
            }
        } catch (IOException e) {
            // intercept declares no checked exceptions, so connection failures leave as an
            // unchecked RouteException.
            throw new RouteException(e);
        }

        return realInterceptorChain.proceed(request, streamAllocation, httpCodec, streamAllocation.connection());
    }
}
