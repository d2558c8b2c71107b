package app.video3

/**
 * The binders the job service hands out: job results, or the video test.
 */
enum class BinderType {
    /**
     * One entry per binder the job service hands out.
     */
    JOB_RESULT, VIDEO
}
