package app.unity;

/**
 * Gives the Unity version the host app was built with, or null when it is not a Unity app.
 */
public interface UnityVersionSource {
    /**
     * Callers must handle null, which a non-Unity host app returns.
     */
    String getUnityVersion();
}
