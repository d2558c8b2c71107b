/*
 * Exposes the default app status mode, BACKGROUND, as a shared constant.
 */
package app.sdk;

public final class AppVisibilityConstants {
    public static final AppStatusMode DEFAULT_VISIBILITY = DefaultAppVisibility.DEFAULT;
}
