/*
 * Resolves the host of a URL on an AsyncTask worker and reports the IP text and canonical name to
 * a listener. It reports failure instead for a null URL, an unparsable URL or an unresolvable
 * host. Both callbacks run on the worker thread, not the main thread.
 */
package app.net;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class DnsLookupTask extends AsyncTask {
    /**
     * Weak, so a pending lookup does not keep the listener alive; if the listener is collected,
     * results are dropped.
     */
    public WeakReference<DnsListener> listenerRef;

    public DnsLookupTask(DnsListener dnsListener) {
        this.listenerRef = new WeakReference<>(dnsListener);
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        String str = ((String[]) objArr)[0];
        DnsListener dnsListener = this.listenerRef.get();
        if (str == null) {
            if (dnsListener != null) {
                dnsListener.onFailure();
            }
        } else {
            try {
                InetAddress byName = InetAddress.getByName(new URL(str).getHost());
                String hostAddress = byName.getHostAddress();
                String canonicalHostName = byName.getCanonicalHostName();
                if (dnsListener != null) {
                    dnsListener.onResolved(hostAddress, canonicalHostName);
                }
            } catch (UnknownHostException | SecurityException | MalformedURLException unused) {
                if (dnsListener != null) {
                    dnsListener.onFailure();
                }
            }
        }
        return null;
    }
}
