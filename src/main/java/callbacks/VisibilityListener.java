/*
 * Declares one setter-style callback that takes a single boolean flag.
 */
package callbacks;

public interface VisibilityListener {

    void setVisible(boolean visible);
}
