package coverage

import android.net.Uri
import java.net.URLDecoder

/**
 * Builds coverage tile URLs. [scheme] and [authority] name the tile server; a run points them at
 * its own server through the `coverage_tiles_scheme`/`coverage_tiles_authority` Koin properties.
 */
class TileUrlBuilder(
    deviceInfo: DeviceInfo,
    private val scheme: String = "https",
    private val authority: String = "tiles-prod.coverage.example/"
) {

    // base parameters applied as query args for all coverage tile requests
    private val params: MutableMap<String, String> = mutableMapOf (
            "client" to "android",
            "version_code" to deviceInfo.versionCode,
            "device_id" to deviceInfo.deviceId,
            "device_type" to deviceInfo.deviceType,
            "api_level" to "${deviceInfo.apiLevel}"
    )

    /** The tile server's address, which also serves the city and operator lists. */
    val baseUrl: String get() = "$scheme://$authority"

    /**
     * Builds a url string to make the associated tile request
     */
    fun buildUrl(tileParams: TileParams, coverageMapFilterSettings: CoverageMapFilterSettings): String {

        // Copies the base params so each call starts fresh and params is never modified.
        val tileParamsMap: MutableMap<String, String> = mutableMapOf<String, String>().apply {
            putAll(params)
        }

        // add filtering and coverage map style parameters
        val dynamicParams = mutableMapOf<String, String>().apply {
            if (coverageMapFilterSettings.isColorBlindMap) {
                put("cmap", "linear(b35806 22.5%,542788 45%)")
            }
            val currentNetworkId = coverageMapFilterSettings.selectedNetworkId
            // A networkId of 0 means no specific network and is sent as "all".
            if (currentNetworkId != 0) {
                put("netwkID", "$currentNetworkId")
            }
            else {
                put("netwkID", "all")
            }
        }
        tileParamsMap.putAll(dynamicParams)

        // add parameters given as part of the tile requests
        val tileParamsGiven = mutableMapOf (
                "zoom" to "${tileParams.zoom}",
                "x" to "${tileParams.x}",
                "y" to "${tileParams.y}"
        )
        // Put last so zoom, x and y override any same-named key added earlier.
        tileParamsMap.putAll(tileParamsGiven)

        return with (Uri.Builder()) {
            scheme(scheme)
            authority(authority)
            // Map entries are appended first; netwkType[] values follow as repeated keys, which a
            // map could not hold.
            for ((key, value) in tileParamsMap) {
                appendQueryParameter(key, value)
            }
            if (coverageMapFilterSettings.is2g3gSelected) {
                appendQueryParameter("netwkType[]", "2G")
                appendQueryParameter("netwkType[]", "3G")
            }
            if (coverageMapFilterSettings.is4gSelected) {
                appendQueryParameter("netwkType[]", "4G")
            }
            if (coverageMapFilterSettings.is5gSelected) {
                appendQueryParameter("netwkType[]", "5G")
            }
            // Decoding undoes the builder's percent-encoding, so brackets, spaces and '%' in cmap
            // appear literally in the returned string.
            URLDecoder.decode(build().toString(), "UTF-8")
        }

    }
}
