/*
 * Holds the fallback app status mode, BACKGROUND, used when a code matches no mode.
 */
package app.sdk;

public final class DefaultAppVisibility {
    public static final AppStatusMode DEFAULT = AppStatusMode.BACKGROUND;
}
