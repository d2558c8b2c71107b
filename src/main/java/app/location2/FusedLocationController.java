package app.location2;

/**
 * Gives access to the listener holder that callbacks are posted through, and a flush hook.
 */
public interface FusedLocationController {
    void setListenerHolder(k4.i_2 listenerHolder);
    k4.i_2 getListenerHolder();
    void flush();
}
