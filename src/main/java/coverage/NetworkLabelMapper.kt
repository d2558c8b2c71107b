package coverage

import converters.Converter

/**
 * Converts a [CoverageFilterSettings] to a human-readable [String]
 */
class NetworkLabelMapper: Converter<CoverageFilterSettings, String> {

    /**
     * Joins enabled types with '/', e.g. 2G/3G and 5G give "2G/3G/5G"; none enabled gives an empty
     * string.
     */
    override fun convert(input: CoverageFilterSettings): String {
        with (StringBuilder()) {
            if (input.has2g3g) {
                append("2G/3G")
            }
            if (input.has4g) {
                if (input.has2g3g) {
                    append('/')
                }
                append("4G")
            }
            if (input.has5g) {
                if (input.has4g || input.has2g3g) {
                    append('/')
                }
                append("5G")
            }
            return this.toString()
        }
    }
}
