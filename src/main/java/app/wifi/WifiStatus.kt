package app.wifi

/** The name of the Wi-Fi network the device is on. */
interface WifiStatus {
    /**
     * Non-null by type. WifiSsidMatcher removes surrounding quotes before matching.
     */
    fun ssid(): String
}
