package app.executor

/** Runs actions somewhere of its choosing (a thread, a handler's looper). */
interface ActionExecutor {
    /**
     * The caller cannot know on which thread, or when, the action runs.
     */
    fun execute(action: () -> Unit)
}
