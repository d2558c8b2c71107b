package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import app.device2.AppComponent
import app.tasks.ServiceCommand
import app.tasks.ServiceRunnable

/**
 * The engine's keep-alive job: each run initialises the engine again from the key it kept, so
 * the engine goes on after its process was ended.
 */
class KeepAliveJobService : JobService() {

    /** Returns false: the initialisation runs on the engine's executor, so the job itself is done. */
    override fun onStartJob(params: JobParameters): Boolean {
        // This is set before anything reads AppComponent, since the job may start in a fresh
        // process.
        AppComponent.setApplication(application)
        ServiceCommand(AppComponent).execute(ServiceCommand.BundleParameters(params.transientExtras))
        AppComponent.executor().execute(ServiceRunnable(this, 0))
        return false
    }

    /**
     * Returning false means the job is not rescheduled when the system stops it.
     */
    override fun onStopJob(params: JobParameters): Boolean = false
}
