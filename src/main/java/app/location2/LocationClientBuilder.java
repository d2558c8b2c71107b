/*
 * Builds the location API client, a LocationClient, from the context, looper, client settings and
 * connection callbacks passed in by the API framework.
 */
package app.location2;

import android.content.Context;
import android.os.Looper;

import app.location.ClientSettings;
import j4.ApiClientBase;
import k4.ConnectionCallbacks;
import k4.ConnectionFailedListener;

public final class LocationClientBuilder extends ApiClientBase.Builder {
    @Override
    public ApiClientBase.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        // options must be Credentials, or this cast throws ClassCastException; the value is not
        // passed on to the client.
        ApiClientBase.Options.Credentials credentials = (ApiClientBase.Options.Credentials) options;
        return new LocationClient(context, looper, clientSettings, callbacks, failedListener);
    }
}
