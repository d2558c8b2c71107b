/*
 * Each getTile call builds the tile URL from zoom, x and y with the current settings, downloads
 * the stream and has the processor decode it into tile bytes; any failure or empty result becomes
 * NO_TILE.
 */
package app.tiles

import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import coverage.CoverageMapFilterSettings
import coverage.TileBitmapProcessor
import coverage.TileParams
import coverage.TileUrlBuilder
import download.TileDataDownloader
import logging.ErrorLogger

/**
 * Gives the map the coverage tiles for the current [filterSettings]: builds each tile's URL,
 * downloads it and makes it translucent.
 */
class CoverageTileProvider(
    private val urlBuilder: TileUrlBuilder,
    private val downloader: TileDataDownloader,
    private val processor: TileBitmapProcessor
) : TileProvider {

    /**
     * Volatile so tile requests on other threads see the settings last set; null means no tiles.
     */
    @Volatile
    var filterSettings: CoverageMapFilterSettings? = null

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        val settings = filterSettings ?: return TileProvider.NO_TILE
        val url = urlBuilder.buildUrl(TileParams(zoom, x, y), settings)
        val data = try {
            // use closes the stream after decoding; a null download gives null.
            downloader.download(url)?.use { processor.decodeTile(it) }
        } catch (e: Exception) {
            ErrorLogger.e(e)
            null
        }
        if (data == null || data.isEmpty()) {
            return TileProvider.NO_TILE
        }
        return Tile(TILE_SIZE, TILE_SIZE, data)
    }

    companion object {
        const val TILE_SIZE = 256
    }
}
