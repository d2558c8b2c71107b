package app.trigger2

/**
 * The trigger states of the cellular connection, each with the configured trigger it stands for.
 */
enum class CellularConnectedTriggerType(val triggerType: TriggerState) {
    /**
     * A pair, so a trigger can fire on connecting or disconnecting.
     */
    CONNECTED(TriggerState.CELLULAR_CONNECTED),
    DISCONNECTED(TriggerState.CELLULAR_DISCONNECTED),
}
