package app.types

/**
 * Which binder of the task service a use case binds to: the job-result listener binder or the
 * video test binder.
 */
enum class UseCaseType {
    /**
     * Has the same entries as BinderType, one per binder.
     */
    JOB_RESULT,
    VIDEO,
}
