/*
 * Converts an Out value back into an In, undoing a mapping.
 */
package app.convert2;

public interface BackConverter<In, Out> {
    In reverse(Out value);
}
