package result

/** A core result's item: the device and app snapshot [NetworkInfo] holds. */
typealias DeviceSnapshot = NetworkInfo
