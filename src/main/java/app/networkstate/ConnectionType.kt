package app.networkstate

/** Kind of connection the device uses for data. */
enum class ConnectionType {
    MOBILE,
    WIFI,
    /**
     * Used when the device has no data connection.
     */
    NONE
}
