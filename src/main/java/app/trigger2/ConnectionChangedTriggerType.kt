package app.trigger2

/**
 * The trigger states of a change of connection, each with the configured trigger it stands for.
 */
enum class ConnectionChangedTriggerType(val triggerType: TriggerState) {
    /**
     * The single state, fired by any change of connection.
     */
    CONNECTION_CHANGED(TriggerState.CONNECTION_CHANGED),
}
