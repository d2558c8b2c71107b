package app.jobs

import app.device2.AppComponent

/**
 * The bound job service a video job hands playback to: set while the service is bound, null
 * otherwise (then the job plays in this process with the headless player).
 */
class JobServices {
    @Volatile
    var service: JobService? = null

    fun currentService(): JobService? = service
}

/**
 * One holder per process, and every AppComponent reaches it.
 */
private val jobServices = JobServices()

/** The application's bound job service, as the video job reaches it. */
val AppComponent.jobs: JobServices
    get() = jobServices
