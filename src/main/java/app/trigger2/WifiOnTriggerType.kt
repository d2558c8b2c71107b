package app.trigger2

/**
 * The trigger states of the Wi-Fi radio, each with the configured trigger it stands for.
 */
enum class WifiOnTriggerType(val triggerType: TriggerState) {
    /**
     * A pair, so a trigger can fire on the radio turning on or off.
     */
    ON(TriggerState.WIFI_ON),
    OFF(TriggerState.WIFI_OFF),
}
