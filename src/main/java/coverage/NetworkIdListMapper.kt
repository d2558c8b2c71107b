package coverage

import converters.Converter

/**
 * Converts a [CoverageFilterSettings] to an [ArrayList] of Strings representing the associated network type codes
 */
class NetworkIdListMapper: Converter<CoverageFilterSettings, ArrayList<String>> {

    override fun convert(input: CoverageFilterSettings): ArrayList<String> {
        return arrayListOf<String>().apply {
            // Only 2G/3G and 4G produce codes; has5g adds nothing, so 5G alone yields an empty
            // list.
            if (input.has2g3g) {
                add("2")
                add("3")
            }
            if (input.has4g) {
                add("4")
            }
        }
    }
}
