package app.trigger2

/**
 * The trigger states of the Wi-Fi connection, each with the configured trigger it stands for.
 */
enum class WifiConnectedTriggerType(val triggerType: TriggerState) {
    CONNECTED(TriggerState.WIFI_CONNECTED),
    /**
     * Connection to a given SSID is a separate state from any connection.
     */
    CONNECTED_TO_SSID(TriggerState.WIFI_CONNECTED_TO_SSID),
    DISCONNECTED(TriggerState.WIFI_DISCONNECTED),
}
