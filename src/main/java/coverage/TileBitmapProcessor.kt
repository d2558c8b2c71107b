package coverage

import download.TileDataDownloader
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import logging.ErrorLogger
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Processes the downloaded coverage tiles to one that can be put onto the desired drawable context
 *
 * @param tileDataDownloader an implementation that downloads the coverage tile information
 */
class TileBitmapProcessor(private val tileDataDownloader: TileDataDownloader) {

    // transparency value to filter the heat map
    private val paint = Paint().apply {
        alpha = 120
    }

    /**
     * Obtains the associated coverage tile bitmap
     *
     * @param inputStream the input stream containing the coverage bitmap tile data
     * @return a [ByteArray] containing the data to be used as a coverage tile
     */
    fun decodeTile(inputStream: InputStream): ByteArray {

        return try {
            // Wraps the stream only; the caller still owns and closes it.
            val buffer = BufferedInputStream(inputStream, 1024)
            val data = ByteArrayOutputStream()
            // An undecodable stream returns an empty array rather than throwing, matching the
            // catch branch.
            val tile = BitmapFactory.decodeStream(buffer) ?: return byteArrayOf()
            // A fresh ARGB_8888 bitmap ensures an alpha channel even when the tile has none.
            val poly = Bitmap.createBitmap(tile.width, tile.height, Bitmap.Config.ARGB_8888)

            val tileCanvas = Canvas(poly)
            tileCanvas.drawARGB(0, 0, 0, 0)  // clear canvas
            // Drawing through the paint applies alpha 120 of 255, about 47% opacity.
            tileCanvas.drawBitmap(tile, 0f, 0f, paint)  // draw tile with transparency onto canvas
            // PNG is lossless, so the quality argument 0 is ignored.
            poly.compress(Bitmap.CompressFormat.PNG, 0, data) // output bitmap to buffer
            poly.setHasAlpha(true)

            // clean resources
            tile.recycle()
            // Recycling runs only after compress, since data already holds the encoded bytes.
            poly.recycle()
            data.toByteArray()
        } catch (e: Exception) {
            // Any failure is logged and turned into an empty array, so callers must treat empty as
            // no tile.
            ErrorLogger.e(e)
            byteArrayOf()
        }
    }
}
