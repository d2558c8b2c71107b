/*
 * Immutable pair of booleans, which Snapshot returns from getFlags.
 */
package app.model;

public final class BooleanPair {
    public final boolean first;
    public final boolean second;

    public BooleanPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
