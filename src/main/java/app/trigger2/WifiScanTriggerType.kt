package app.trigger2

/**
 * The trigger states of Wi-Fi scan results, each with the configured trigger it stands for.
 */
enum class WifiScanTriggerType(val triggerType: TriggerState) {
    /**
     * The single state: new scan results are available.
     */
    WIFI_SCAN_AVAILABLE(TriggerState.WIFI_SCAN),
}
