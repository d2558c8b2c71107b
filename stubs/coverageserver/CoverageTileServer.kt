// Stand-in for the coverage server (an outside program the app names by a placeholder host): serves plain
// coloured PNG tiles on 127.0.0.1, one colour per asked network type, the operator list of a region and the city
// list of the search, and keeps the requests it got.
package coverageserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/** A loopback tile server; [authority] is what the tile URL builder is pointed at. */
class CoverageTileServer : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Query parameters of each tile request, in arrival order (repeated keys keep every value). */
    val requests: MutableList<Map<String, List<String>>> = CopyOnWriteArrayList()

    /** Query parameters of each operator-list request. */
    val networkRequests: MutableList<Map<String, List<String>>> = CopyOnWriteArrayList()

    /** The operators every region has: id to name. */
    var operators: List<Pair<Int, String>> = listOf(1 to "Alpha Mobile", 2 to "Beta Telecom")

    val authority: String get() = "127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            when (exchange.requestURI.path) {
                "/cities" -> sendJson(exchange, CITIES)
                "/networks" -> {
                    networkRequests.add(parse(exchange.requestURI.rawQuery ?: ""))
                    sendJson(exchange, operators.joinToString(",", "[", "]") { (id, name) ->
                        "{\"networkId\":$id,\"name\":\"$name\"}"
                    })
                }
                else -> serveTile(exchange)
            }
        }
        server.start()
    }

    private fun sendJson(exchange: HttpExchange, json: String) {
        val body = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun serveTile(exchange: HttpExchange) {
        val query = parse(exchange.requestURI.rawQuery ?: "")
        requests.add(query)
        val types = query["netwkType[]"].orEmpty()
        val colour = when {
            "5G" in types -> Color(0x54, 0x27, 0x88)
            "4G" in types -> Color(0x1b, 0x9e, 0x77)
            types.isNotEmpty() -> Color(0xb3, 0x58, 0x06)
            else -> null
        }
        if (colour == null || query["zoom"] == null) {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
            return
        }
        val image = BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply {
            color = colour
            fillRect(0, 0, TILE, TILE)
            dispose()
        }
        val body = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun parse(raw: String): Map<String, List<String>> {
        val out = LinkedHashMap<String, MutableList<String>>()
        for (pair in raw.split('&').filter { it.isNotEmpty() }) {
            val i = pair.indexOf('=')
            val key = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
            val value = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
            out.getOrPut(key) { ArrayList() }.add(value)
        }
        return out
    }

    override fun close() {
        server.stop(0)
    }

    companion object {
        const val TILE = 256

        private val CITIES = """[
            {"countryName":"United Kingdom","name":"London","asciiName":"London","region":"England","latitude":51.5074,"longitude":-0.1278},
            {"countryName":"United Kingdom","name":"Manchester","asciiName":"Manchester","region":"England","latitude":53.4808,"longitude":-2.2426},
            {"countryName":"France","name":"Paris","asciiName":"Paris","region":"","latitude":48.8566,"longitude":2.3522},
            {"countryName":"Germany","name":"Berlin","asciiName":"Berlin","region":"","latitude":52.52,"longitude":13.405},
            {"countryName":"Portugal","name":"Lisbon","asciiName":"Lisbon","region":"","latitude":38.7223,"longitude":-9.1393}
        ]"""
    }
}
