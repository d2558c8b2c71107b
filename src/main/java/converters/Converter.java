/*
 * Converts using coverage filter settings; the result is typed only as Object.
 */
package converters;

import coverage.CoverageFilterSettings;

public interface Converter<In, Out> {
	Object convert(CoverageFilterSettings settings);
}
