/*
 * Builds a slash-separated network label from the 2G/3G, 4G and 5G selection flags, always in that
 * fixed order.
 */
package coverage

import converters.Converter

/**
 * Converts a [CoverageMapFilterSettings] to a human-readable [String]
 */
class NetworkLabelMapper: Converter<CoverageMapFilterSettings, String> {

    override fun convert(input: CoverageMapFilterSettings): String {
        with (StringBuilder()) {
            if (input.is2g3gSelected) {
                append("2G/3G")
            }
            if (input.is4gSelected) {
                if (input.is2g3gSelected) {
                    append('/')
                }
                append("4G")
            }
            if (input.is5gSelected) {
                // Adds a slash only when an earlier label was appended, so only 5G gives "5G", all
                // three give "2G/3G/4G/5G", and none gives an empty string.
                if (input.is4gSelected || input.is2g3gSelected) {
                    append('/')
                }
                append("5G")
            }
            return this.toString()
        }
    }
}
