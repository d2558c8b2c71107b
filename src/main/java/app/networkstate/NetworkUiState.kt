package app.networkstate

/**
 * The network the speed-test screen captions: connection kind, transport, mobile subtype
 * (a TelephonyManager NETWORK_TYPE value, -1 if none), Wi-Fi SSID and operator name.
 */
data class NetworkUiState(
    var networkSubtype: Int = -1,
    var connectionType: ConnectionType = ConnectionType.NONE,
    var transportType: Int = -1,
    var ssid: String = "",
    var operatorName: String = ""
)
