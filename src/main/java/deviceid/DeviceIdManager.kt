/*
 * Serves two unrelated jobs, chosen by constructor: reading or creating a stored device id, or
 * serializing DeviceIdRecord values into a reusable in-memory buffer. Both fields are typed Any
 * and cast in each method. Each method therefore needs an instance built by the matching
 * constructor, or its cast throws ClassCastException.
 */
package deviceid

import task.stats.DateTimeRepository
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import storage.KeyValueRepository
import util.RandomSource

/**
 * Holds either a key-value repository and a date-time repository, used for the device id,
 * or a byte buffer and the data stream writing into it, used for serializing records.
 */
class DeviceIdManager {

    @JvmField
    val storeOrBuffer: Any

    @JvmField
    val clockOrStream: Any

    constructor(repository: KeyValueRepository, dateTimeRepository: DateTimeRepository) {
        this.storeOrBuffer = repository
        this.clockOrStream = dateTimeRepository
    }

    /**
     * Needs the no-arg constructor. Key and tag are each followed by a zero byte, and a null tag
     * writes only that byte; writeBytes keeps only the low byte of each char. The two longs follow
     * as 8-byte big-endian values, then the payload. The buffer is reset first, so the result
     * holds only this record.
     */
    fun serialize(timeMillis: DeviceIdRecord): ByteArray {

        (storeOrBuffer as ByteArrayOutputStream).reset()
        try {
            val dataStream = clockOrStream as DataOutputStream
            dataStream.writeBytes(timeMillis.key)
            dataStream.writeByte(0)
            val tagString = timeMillis.tag ?: ""
            dataStream.writeBytes(tagString)
            dataStream.writeByte(0)
            dataStream.writeLong(timeMillis.timeMillis)
            dataStream.writeLong(timeMillis.counter)
            dataStream.write(timeMillis.payload)
            dataStream.flush()

            return (storeOrBuffer as ByteArrayOutputStream).toByteArray()
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Needs the repository constructor. A null or empty stored value counts as absent. A new id is
     * the current millis, an underscore and 8 characters from the 62 alphanumerics (e.g.
     * 12345_aB3xY9Qz), saved under DEVICE_ID_TIME so later calls return it.
     */
    fun getOrCreateDeviceId(): String {
        val savedDeviceId = (storeOrBuffer as KeyValueRepository).getString("DEVICE_ID_TIME", null)

        if (!savedDeviceId.isNullOrEmpty()) {
            return savedDeviceId
        } else {

            val currentTimeToStr = System.currentTimeMillis().toString()
            val alphaNumericRandomStr = StringBuilder(8)
            for (i in 0 until 8) {
                alphaNumericRandomStr.append(
                    "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[RandomSource.random.nextInt(62)]
                )
            }
            val deviceId = "${currentTimeToStr}_$alphaNumericRandomStr"
            (storeOrBuffer as KeyValueRepository).setString("DEVICE_ID_TIME", deviceId)
            return deviceId
        }
    }

    constructor() {
        val buffer = ByteArrayOutputStream(512)
        storeOrBuffer = buffer
        clockOrStream = DataOutputStream(buffer)
    }
}
