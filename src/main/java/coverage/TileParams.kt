package coverage

/**
 * The zoom level and x/y index of one map tile.
 */
data class TileParams(val zoom: Int, val x: Int, val y: Int)
