/*
 * Holds the proxy choices for reaching one address and records routes that failed. The constructor
 * uses the address's own proxy when set, otherwise the proxy selector's answer for the URL,
 * falling back to a direct connection if that answer is null or empty. trackFailure reports a
 * failure through a non-direct proxy back to the selector, then adds the route to the shared route
 * database's failed set.
 */
package app.network2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.location2.RouteDatabase;

import app.http.Address;
import app.http.Call;
import app.http.EventListener;
import app.http.HttpUrl;
import app.http.Route;
import app.httputil.Util;

public final class RouteSelector {
    public final Address address;
    public final RouteDatabase routeDatabase;
    public final EventListener call;
    public List<Proxy> proxies = Collections.emptyList();
    public int nextProxyIndex;
    public List<InetSocketAddress> inetSocketAddresses = Collections.emptyList();

    public final ArrayList failedRoutes = new ArrayList();

    public RouteSelector(Address address, RouteDatabase routeDatabase, Call fastFallback, EventListener call) {
        this.address = address;
        this.routeDatabase = routeDatabase;
        this.call = call;

        HttpUrl url = address.url;
        Proxy proxy = address.proxy;
        // An explicit proxy wins outright; the selector is not asked.
        if (proxy != null) {
            this.proxies = Collections.singletonList(proxy);
        } else {
            List<Proxy> select = address.proxySelector.select(url.uri());

            // Example: the selector returns an empty list, so proxies becomes [NO_PROXY], giving
            // one direct attempt.
            this.proxies = select != null && !select.isEmpty() ? Util.immutableList(select) : Util.immutableListOf(new Proxy[]{Proxy.NO_PROXY});
        }

        this.nextProxyIndex = 0;
    }

    public void trackFailure(Route failedRoute, IOException failure) {
        // Direct routes skip the selector callback because no proxy took part.
        if (failedRoute.proxy.type() != Proxy.Type.DIRECT) {
            Address address = this.address;
            if (address.proxySelector != null) {
                address.proxySelector.connectFailed(address.url.uri(), failedRoute.proxy.address(), failure);
            }
        }

        RouteDatabase db = routeDatabase;
        // Locks the database itself, so several selectors sharing it can add failures safely to
        // its set.
        synchronized (db) {
            ((Set) db.failedRoutes).add(failedRoute);
        }
    }

    /**
     * The routes to try for one proxy and a cursor to the next one, starting at 0.
     */
    public static final class Selection {
        public final List<Route> routes;
        public int nextRouteIndex = 0;

        public Selection(ArrayList routes) {
            this.routes = routes;
        }
    }
}
