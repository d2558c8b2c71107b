/*
 * When notified, passes a TaskFlushNotifier for this task to the owner's current listener holder
 * through notifyListeners.
 */
package app.location2;

import b5.CallbackTask;

public final class LocationCallbackTask extends CallbackTask {
    public final FusedLocationController owner;

    @Override
    public void notifyOwner() {
        owner.getListenerHolder().notifyListeners(new TaskFlushNotifier(this));
    }

    public LocationCallbackTask(ListenerRegistration owner) {
        this.owner = owner;
    }
}
