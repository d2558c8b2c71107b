/*
 * Declares one no-argument reload callback that implementing classes must provide.
 */
package callbacks;

public interface Reloadable {

    void reload();
}
