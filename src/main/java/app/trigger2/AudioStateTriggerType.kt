package app.trigger2

/**
 * The trigger states of the audio mode (on a call, telephony or VoIP, or not), each with the configured trigger it stands for.
 */
enum class AudioStateTriggerType(val triggerType: TriggerState) {
    /**
     * Each call kind comes as an on and not-on pair, so either state can start a task.
     */
    AUDIO_ON_CALL(TriggerState.AUDIO_ON_CALL),
    AUDIO_NOT_ON_CALL(TriggerState.AUDIO_NOT_ON_CALL),
    AUDIO_ON_TELEPHONY_CALL(TriggerState.AUDIO_ON_TELEPHONY_CALL),
    AUDIO_NOT_ON_TELEPHONY_CALL(TriggerState.AUDIO_NOT_ON_TELEPHONY_CALL),
    AUDIO_ON_VOIP_CALL(TriggerState.AUDIO_ON_VOIP_CALL),
    AUDIO_NOT_ON_VOIP_CALL(TriggerState.AUDIO_NOT_ON_VOIP_CALL),
}
