/*
 * Fetches the operators for a map region with one blocking HTTP GET to the server's "networks"
 * path and decodes the JSON body into OperatorNetwork values with Moshi. The query carries the
 * region's bounds and zoom plus the selected network types. A status other than 200, an I/O
 * failure or a null body gives an empty list.
 */
package coverage.data

import android.net.Uri
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import coverage.NetworkQueryParams
import java.net.HttpURLConnection
import java.net.URL
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

/**
 * The operators with coverage in a map region, from the coverage server at [baseUrl].
 */
class NetworksRepository(private val baseUrl: String) {

    /**
     * Built once per repository and reused by each fetch.
     */
    private val adapter = Moshi.Builder().build().adapter<List<OperatorNetwork>>(
        Types.newParameterizedType(List::class.java, OperatorNetwork::class.java)
    )

    /**
     * Reads the operators of the query's region and network types; an unreachable server gives
     * an empty list.
     */
    fun fetchNetworks(query: NetworkQueryParams): List<OperatorNetwork> {
        // Each network type becomes its own "netwkType[]" parameter, so two types add that key
        // twice; the builder percent-encodes keys and values.
        val url = Uri.parse("${baseUrl}networks").buildUpon()
            .appendQueryParameter("maxLat", query.maxLat.toString())
            .appendQueryParameter("maxLng", query.maxLng.toString())
            .appendQueryParameter("minLat", query.minLat.toString())
            .appendQueryParameter("minLng", query.minLng.toString())
            .appendQueryParameter("zoom", query.zoom.toString())
            .apply { query.networkTypes.forEach { appendQueryParameter("netwkType[]", it) } }
            .build().toString()
        val connection = URL(url).openConnection() as HttpURLConnection
        return try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return emptyList()
            // A body that decodes to JSON null gives the empty list rather than null.
            adapter.fromJson(connection.inputStream.bufferedReader().use { it.readText() }) ?: emptyList()
        } catch (e: java.io.IOException) {
            logging.ErrorLogger.e(e)
            emptyList()
        } finally {
            connection.disconnect()
        }
    }
}
