/*
 * Every constant carries the TriggerState of the same name, so code holding a constant reaches the
 * configured state through triggerType. Generations two to four have only connected and
 * disconnected; five adds availability, millimetre-wave and standalone states.
 */
package app.trigger2

/**
 * The trigger states of the cellular network generation, each with the configured trigger it stands for.
 */
enum class CellularGeneration(val triggerType: TriggerState) {
    TWO_G_CONNECTED(TriggerState.TWO_G_CONNECTED),
    TWO_G_DISCONNECTED(TriggerState.TWO_G_DISCONNECTED),
    THREE_G_CONNECTED(TriggerState.THREE_G_CONNECTED),
    THREE_G_DISCONNECTED(TriggerState.THREE_G_DISCONNECTED),
    FOUR_G_CONNECTED(TriggerState.FOUR_G_CONNECTED),
    FOUR_G_DISCONNECTED(TriggerState.FOUR_G_DISCONNECTED),
    FIVE_G_CONNECTED(TriggerState.FIVE_G_CONNECTED),
    FIVE_G_DISCONNECTED(TriggerState.FIVE_G_DISCONNECTED),
    /**
     * The only state here without an opposite.
     */
    FIVE_G_AVAILABLE(TriggerState.FIVE_G_AVAILABLE),
    FIVE_G_MMWAVE_ENABLED(TriggerState.FIVE_G_MMWAVE_ENABLED),
    FIVE_G_MMWAVE_DISABLED(TriggerState.FIVE_G_MMWAVE_DISABLED),
    FIVE_G_STANDALONE_CONNECTED(TriggerState.FIVE_G_STANDALONE_CONNECTED),
    FIVE_G_STANDALONE_DISCONNECTED(TriggerState.FIVE_G_STANDALONE_DISCONNECTED),
}
