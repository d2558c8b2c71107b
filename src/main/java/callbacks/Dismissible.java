/*
 * Declares one no-argument dismiss callback that implementing classes must provide.
 */
package callbacks;

public interface Dismissible {

    void dismiss();
}
