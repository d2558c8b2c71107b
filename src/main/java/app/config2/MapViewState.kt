package app.config2

/**
 * What to do with a task whose trigger fired: run it now, run it now ignoring its spacing delay,
 * or leave it.
 */
enum class MapViewState {
    EXECUTE_IMMEDIATELY,
    /**
     * Differs from EXECUTE_IMMEDIATELY only in skipping the spacing delay.
     */
    EXECUTE_IMMEDIATELY_IGNORE_DELAY,
    DO_NOTHING,
}
