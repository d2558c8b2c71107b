/*
 * Mutable pair of two strings; either field may be null.
 */
package dratadex;

public final class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
