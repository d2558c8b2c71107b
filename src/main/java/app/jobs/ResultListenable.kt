package app.jobs

/**
 * Told of a task run as it goes: a job starting, each result while it updates and when it is
 * saved, errors, the run stopped or completed.
 */
interface ResultListenable<T> {
    fun onJobStart(jobId: String)

    fun stopJob()

    fun onResultUpdated(taskId: String, jobId: String, result: T)

    /**
     * Here result is nullable, unlike in the update and completion calls.
     */
    fun onTaskResult(taskId: String, jobId: String, result: T?)

    fun onTaskError(taskId: String, jobId: String, error: String)

    fun onTaskCompleted(id: String, result: T)
}
