package task.stats

/**
 * One on/off setting the engine reads, such as the user's data-collection consent.
 */
interface BooleanSettingRepository {
    /**
     * The stored state. setEnabled changes it.
     */
    fun isEnabled(): Boolean

    fun setEnabled(enable: Boolean)
}
