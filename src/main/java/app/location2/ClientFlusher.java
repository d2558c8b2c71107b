/*
 * On c(), posts a new ClientFlushNotifier through the controller's ListenerHolder, so the flush
 * itself runs only when that notifier is dispatched.
 */
package app.location2;

public final class ClientFlusher extends b5.q_2 {
    public final FusedLocationController controller;

    @Override
    public final void c() {
        controller.getListenerHolder().b(new ClientFlushNotifier(this));
    }

    public ClientFlusher(FusedLocationController fusedLocationController) {
        this.controller = fusedLocationController;
    }
}
