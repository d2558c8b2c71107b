/*
 * Mutable coverage map filter state: shown network generations, colour-blind palette and selected
 * network.
 */
package coverage

data class CoverageMapFilterSettings(
    var is2g3gSelected: Boolean,
    var is4gSelected: Boolean,
    var is5gSelected: Boolean,
    var isColorBlindMap: Boolean,
    var selectedNetworkId: Int,
    var selectedNetworkName: String,
    var selectedNetworkTypeDisplay: String
)
