/*
 * Declares one no-argument reset callback that implementing classes must provide.
 */
package callbacks;

public interface Resettable {

    void reset();
}
