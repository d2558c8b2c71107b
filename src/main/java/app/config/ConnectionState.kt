package app.config

/** Whether a transport (cellular, Wi-Fi) carries the active network. */
enum class ConnectionState {
    CONNECTED,
    DISCONNECTED,
    UNKNOWN
}
