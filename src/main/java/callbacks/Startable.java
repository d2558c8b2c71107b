/*
 * Declares one no-argument start callback that implementing classes must provide.
 */
package callbacks;

public interface Startable {

    void start();
}
