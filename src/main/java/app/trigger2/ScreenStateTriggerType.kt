package app.trigger2

/**
 * The trigger states of the screen, each with the configured trigger it stands for.
 */
enum class ScreenStateTriggerType(val triggerType: TriggerState) {
    /**
     * A pair, so a trigger can fire on the screen turning on or off.
     */
    SCREEN_ON(TriggerState.SCREEN_ON),
    SCREEN_OFF(TriggerState.SCREEN_OFF),
}
