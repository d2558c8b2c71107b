/*
 * Declares one no-argument cancel callback that implementing classes must provide.
 */
package callbacks;

public interface Cancellable {
    void cancel();
}
