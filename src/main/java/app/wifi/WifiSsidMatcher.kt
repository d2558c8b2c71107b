package app.wifi

/**
 * Matches the SSID of the connected Wi-Fi network against a task's SSID pattern.
 */
class WifiSsidMatcher {

    /** The SSID, without the quotes Android puts around it, matches [ssidRegex]; no pattern matches nothing. */
    fun matches(ssid: String, ssidRegex: String?): Boolean =
        ssidRegex != null && Regex(ssidRegex).matches(ssid.removeSurrounding("\""))
}
