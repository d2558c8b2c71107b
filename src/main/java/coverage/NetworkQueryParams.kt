/*
 * Map bounding box, zoom level and network type and ID filters, grouped together.
 */
package coverage

data class NetworkQueryParams(
    val maxLat: Double,
    val maxLng: Double,
    val minLat: Double,
    val minLng: Double,
    val zoom: Float,
    val networkTypes: List<String>,
    val networkIds: List<Int>
)
