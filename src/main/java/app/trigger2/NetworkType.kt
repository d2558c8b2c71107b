package app.trigger2

/**
 * The trigger states of the network connection, each with the configured trigger it stands for.
 */
enum class NetworkType(val triggerType: TriggerState) {
    /**
     * A pair, so a trigger can fire on connecting or disconnecting.
     */
    CONNECTED(TriggerState.NETWORK_CONNECTED),
    DISCONNECTED(TriggerState.NETWORK_DISCONNECTED),
}
