/*
 * Receives a resolved host address and canonical name, or a failure signal.
 */
package app.net;

public interface DnsListener {
    void onResolved(String str, String str2);

    void onFailure();
}
