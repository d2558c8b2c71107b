package app.trigger2

/**
 * The trigger states of the type of the serving cell, each with the configured trigger it stands for.
 */
enum class CellTriggerType(val triggerType: TriggerState) {
    /**
     * One entry per radio family the serving cell can have.
     */
    CDMA_CELL(TriggerState.CDMA_CELL),
    WCDMA_CELL(TriggerState.WCDMA_CELL),
    GSM_CELL(TriggerState.GSM_CELL),
    NR_CELL(TriggerState.NR_CELL),
    LTE_CELL(TriggerState.LTE_CELL),
}
