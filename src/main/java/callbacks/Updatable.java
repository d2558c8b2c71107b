/*
 * Declares one no-argument update callback that implementing classes must provide.
 */
package callbacks;

public interface Updatable {

    void update();
}
