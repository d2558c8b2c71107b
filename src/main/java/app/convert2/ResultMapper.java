/*
 * Converts an In value into an Out value with one call.
 */
package app.convert2;

public interface ResultMapper<In, Out> {

    Out map(In value);
}
