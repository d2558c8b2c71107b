/*
 * Fetches the city list with one blocking HTTP GET to the server's "cities" path and turns each
 * JSON object into a City, so it must run off the main thread.
 */
package coverage.data

import coverage.City
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray

/**
 * The cities the coverage map's search offers, from the coverage server at [baseUrl].
 */
class CityRepository(private val baseUrl: String) {

    /**
     * Reads the city list; an unreachable server gives an empty list.
     */
    fun getCities(): ArrayList<City?> {
        val connection = URL("${baseUrl}cities").openConnection() as HttpURLConnection
        val cities = ArrayList<City?>()
        try {
            // A status other than 200 gives the empty list; the finally block still disconnects.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return cities
            val json = JSONArray(connection.inputStream.bufferedReader().use { it.readText() })
            for (i in 0 until json.length()) {
                val item = json.getJSONObject(i)
                cities.add(
                    City(
                        item.optString("countryName"),
                        item.getString("name"),
                        item.optString("asciiName", item.getString("name")),
                        item.optString("region"),
                        item.getDouble("latitude"),
                        item.getDouble("longitude")
                    )
                )
            }
        } catch (e: java.io.IOException) {
            // I/O failures, including reading the status, are logged and the cities read so far
            // are returned.
            logging.ErrorLogger.e(e)
        } finally {
            connection.disconnect()
        }
        return cities
    }
}
