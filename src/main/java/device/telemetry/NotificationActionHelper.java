/*
 * Forwards the flag to the action builder's setAuthenticationRequired call.
 */
package device.telemetry;

public final class NotificationActionHelper {
    public static void setAuthenticationRequired(android.app.Notification.Action.Builder builder, boolean required) {
        builder.setAuthenticationRequired(required);
    }
}
