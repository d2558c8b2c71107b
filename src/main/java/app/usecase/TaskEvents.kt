package app.usecase

/**
 * Events of a task the task service runs, as the service reports them to the bound use case.
 */
interface TaskEvents {
    fun onStart(taskId: String)
    /**
     * resultJson and errors may be null, but the error in onError never is.
     */
    fun onJobFinished(taskId: String, jobId: String, resultJson: String?)
    fun onJobFailed(taskId: String, jobId: String, errors: String?)
    fun onError(taskId: String, jobId: String, error: String)
    fun onTaskSkipped(taskId: String, jsonValue: String?)
    fun onTaskStopped(taskId: String)
}
