package deviceid

import datacollection.DataCollectionService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.KeyValueRepository

/**
 * The device id the settings screen shows: made once on first ask (creation millis, underscore,
 * eight alphanumerics), stored, and the same id on every later ask; an empty stored id counts as
 * none.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceIdTest {

    private val service: DataCollectionService
        get() = koin.bridge.ServiceLocator.get<DataCollectionService>(DataCollectionService::class.java)

    @Test
    fun theIdIsMadeOnceAndKept() {
        val id = service.getDeviceId()
        // The expected shape is 13 digits of creation millis, an underscore and 8 alphanumerics,
        // e.g. 1700000000000_aB3dE5fG.
        assertTrue(id, id.matches(Regex("\\d{13}_[0-9A-Za-z]{8}")))
        // The second ask must return the stored id, not a new one.
        assertEquals(id, service.getDeviceId())
    }

    @Test
    fun anEmptyStoredIdIsReplaced() {
        // An empty string stored under this key counts as no id, so a new one is made.
        koin.bridge.ServiceLocator.get<KeyValueRepository>(KeyValueRepository::class.java).setString("DEVICE_ID_TIME", "")
        assertTrue(service.getDeviceId().isNotEmpty())
    }
}
