/*
 * Turns a scan result's information elements into WifiInfoElement records that hold the id,
 * extended id and Base64 body. WifiScanConfig caps both the number of elements and the bytes read
 * from each one.
 */
package app.wifi

import android.annotation.SuppressLint
import android.net.wifi.ScanResult
import android.util.Base64
import app.config.WifiScanConfig
import app.jobs.WifiInfoElement
import kotlin.math.min

object WifiInfoElementExtractor {
    @JvmStatic
    @SuppressLint("NewApi")
    fun extractElements(informationElements: List<ScanResult.InformationElement>, wifiScanConfig: WifiScanConfig): ArrayList<WifiInfoElement> {
        val listToFill = arrayListOf<WifiInfoElement>()

        val totalElements = informationElements.size
        // A negative limit, or one past the list size, keeps every element.
        val maxElements = wifiScanConfig.maxInformationElements
        val elementLimit = if (maxElements > -1 && maxElements < totalElements) maxElements else totalElements

        // A negative byte limit means no cap; a longer body is cut to its first bytesLimit bytes.
        val bytesLimit = if (wifiScanConfig.maxInformationElementBytes < 0) Int.MAX_VALUE else wifiScanConfig.maxInformationElementBytes

        if (elementLimit > 0) {
            // The element limit counts positions, not successes: with a limit of 2, a failure on
            // the first element leaves one record.
            for ((idx, element) in informationElements.withIndex()) {
                try {
                    // Don't crash collection process if condition fails.
                    val bytesToRead = min(bytesLimit, element.getBytes().remaining())
                    val bytes = ByteArray(bytesToRead)
                    element.getBytes().get(bytes)
                    // Base64 DEFAULT ends its output with a newline; trimming removes it along
                    // with any other whitespace or control characters at either end.
                    val wifiInfoElement = WifiInfoElement(element.id, element.idExt, Base64.encodeToString(bytes, Base64.DEFAULT).trim { it <= ' ' })
                    listToFill.add(wifiInfoElement)
                } catch (e: Exception) {
                }

                if (idx + 1 >= elementLimit) {
                    break
                }
            }
        }
        return listToFill
    }
}
