/*
 * Exposes granted, denied, pending and enabled checks on a status.
 */
package app.status;

public interface StatusFlags {
    boolean isGranted();
    boolean isDenied();
    boolean isPending();
    boolean isEnabled();
}
