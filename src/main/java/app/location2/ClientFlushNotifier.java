/*
 * Notifier posted by ClientFlusher: a() casts its argument to b5.f_2, which throws for any other
 * type, then calls the controller's flush(); b() does nothing.
 */
package app.location2;

public final class ClientFlushNotifier implements k4.i_2.b_2 {
    public final ClientFlusher clientFlusher;

    @Override
    public final void a(Object obj) {
        b5.f_2 listener = (b5.f_2)obj;
        clientFlusher.controller.flush();
    }

    @Override
    public final void b() {
    }

    public ClientFlushNotifier(ClientFlusher clientFlusher) {
        this.clientFlusher = clientFlusher;
    }
}
