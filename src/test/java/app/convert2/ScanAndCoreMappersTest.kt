/*
 * Round-trips results through the mappers of one ResultMappers registry: each test builds a
 * result, maps it to JSON, turns that JSON into a string, parses it again and reverses it, then
 * compares the outcome with what it started from. Nested objects such as the scan location and the
 * cell tower are nulled on both sides for the data-class comparison and are then checked
 * separately through their own JSON or serialised form.
 */
package app.convert2

import app.config.CellTower
import app.model.ConnectionInfo2
import location.LocationCoreResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result.NetworkInfo
import result.PingResult
import result.WifiScanItem
import result.WifiScanResult

/** The registry's Wi-Fi scan and core mappers read back, from the JSON sent, what they wrote. */
@RunWith(RobolectricTestRunner::class)
class ScanAndCoreMappersTest {
    private val mappers = ResultMappers()

    @Test
    fun wifiScanResultRoundTrips() {
        val location = LocationCoreResult(JSONObject().put("lat", 1.5))
        val item = WifiScanItem(
            1, 2, "task", "WIFI_SCAN", "ep", 3, "1.0", "84.3.1", 5, "15", 35, 7L, "c", 1, 2, "h",
            null, null, "aa:bb", "net", -60, 2412, "[WPA2]", null, 6, null, location,
        )
        val result = WifiScanResult(1, 2, "task", "WIFI_SCAN", "ep", 3, listOf(item))
        // Going through toString and a fresh JSONObject means reverse reads only what survives
        // serialisation, as it would for JSON that was actually sent.
        val json = mappers.wifiScanJobResultMapper.map(result).toString()

        val back = mappers.wifiScanJobResultMapper.reverse(JSONObject(json))

        assertEquals(1, back.items.size)
        // The location is nulled on both sides here so the comparison covers every other field;
        // the location itself is compared on the next line.
        assertEquals(item.copy(wifiScanLocation = null), back.items[0].copy(wifiScanLocation = null))
        assertEquals(location.toJson(), back.items[0].wifiScanLocation?.toJson())
    }

    @Test
    fun wifiScanItemReadsBackWhatItsOwnMapperWrote() {
        val item = WifiScanItem(
            4, 5, "task", "WIFI_SCAN", "ep", 6, "1.0", "84.3.1", 5, "15", 35, 7L, "c", 1, 2, "h",
            "conn", 8L, "aa:bb", "net", -60, 2412, "[WPA2]", 20, 6, null, null,
        )
        val mapper = WifiScanResultItemMapper()

        // This item sets connectionId, connectionStartTime and wifiChannelWidth, which the first
        // test left null, so the non-null form of those optional fields is read back too.
        assertEquals(item, mapper.reverse(JSONObject(mapper.map(item).toString())))
    }

    @Test
    fun coreResultWithoutItemsKeyReadsTheWholeObjectAsOneSnapshot() {
        val snapshot = NetworkInfo(
            1, 2, "task", "CORE", "ep", 3, 10L, "84.3.1", 5, "15", 35, 7L, "c", 1, 2, "h", false,
            1, null, 1, 0, 0, "2.19", true, "2.19", false, "", "2.1", 21, 10, null, null,
        )
        val fromItems = mappers.coreJobResultMapper.reverse(
            JSONObject(mappers.coreJobResultMapper.map(PingResult(1, 2, "task", "CORE", "ep", 3, listOf(snapshot))).toString())
        )
        // snapshot.toJson() has no items key, so the whole object must be read as one NetworkInfo,
        // giving the same one-element list as the wrapped PingResult above.
        val fromOne = mappers.coreJobResultMapper.reverse(snapshot.toJson())

        assertEquals(listOf(snapshot), fromItems.items)
        assertEquals(listOf(snapshot), fromOne.items)
    }

    @Test
    fun connectionInfoKeepsItsHeaderAndConnectionThroughJson() {
        val info = ConnectionInfo2(
            1, 2, "task", "CONNECTION_INFO", "ep", 3, "1.0", "84.3.1", 5, "15", 35, 7L, "c", 1, 2, "h",
            "conn", 1, 13, 100L, null, CellTower(JSONObject().put("ci", 7)), null, true,
            LocationCoreResult(JSONObject().put("lat", 41.15)), "310260", "Net", 3,
        )
        val mapper = mappers.connectionInfoJobResultMapper

        // The cast requires reverse to rebuild the concrete ConnectionInfo2 and not just some
        // other result type.
        val back = mapper.reverse(JSONObject(mapper.map(info).toString())) as ConnectionInfo2

        assertEquals(info.copy(cellTower = null, location = null), back.copy(cellTower = null, location = null))
        // The cell tower must serialise back to exactly the single-key object it was built from.
        assertEquals("{\"ci\":7}", back.cellTower?.serialize())
        assertEquals(info.location?.toJson(), back.location?.toJson())
    }
}
