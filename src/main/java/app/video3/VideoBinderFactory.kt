/*
 * Builds the binder that a client binds to: a ListenerBinder for job results or a VideoTestStub
 * for video tests. Each call creates a new instance from the shared dependencies.
 */
package app.video3

import android.os.Binder
import video.EventRecorderFactory
import video.ModuleFactory
import task.stats.DateTimeRepository

/**
 * Provide specific binder based on type
 */
class VideoBinderFactory(
    val dateTimeRepository: DateTimeRepository,
    val videoTestDataMapper: EventRecorderFactory,
    val videoResourceMapper: ModuleFactory,
) {
    fun createBinder(binderType: BinderType): Binder {
        "binderType: " + binderType
        return when (binderType) {
            BinderType.JOB_RESULT -> ListenerBinder(dateTimeRepository)
            BinderType.VIDEO -> VideoTestStub(videoTestDataMapper, videoResourceMapper)
        }
    }
}
