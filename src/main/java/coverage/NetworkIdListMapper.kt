package coverage

import converters.Converter

/**
 * Converts a [CoverageMapFilterSettings] to an [ArrayList] of Strings representing the associated network type codes
 */
class NetworkIdListMapper: Converter<CoverageMapFilterSettings, ArrayList<String>> {

    override fun convert(input: CoverageMapFilterSettings): ArrayList<String> {
        return arrayListOf<String>().apply {
            // Only 2G/3G and 4G produce codes; has5g adds nothing, so 5G alone yields an empty
            // list.
            if (input.is2g3gSelected) {
                add("2")
                add("3")
            }
            if (input.is4gSelected) {
                add("4")
            }
        }
    }
}
