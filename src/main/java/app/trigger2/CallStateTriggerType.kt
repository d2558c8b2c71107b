package app.trigger2

/**
 * The trigger states of the telephony call state, each with the configured trigger it stands for.
 */
enum class CallStateTriggerType(val triggerType: TriggerState) {
    /**
     * A pair, so a trigger can fire on a call's start or end.
     */
    ON_CALL(TriggerState.ON_CALL),
    NOT_ON_CALL(TriggerState.NOT_ON_CALL),
}
