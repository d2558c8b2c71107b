package deviceid

/**
 * One record DeviceIdManager.serialize writes: key, optional tag, time, counter and raw payload.
 */
class DeviceIdRecord(
    val key: String,
    val tag: String?,
    val timeMillis: Long,
    val counter: Long,
    val payload: ByteArray,
)
