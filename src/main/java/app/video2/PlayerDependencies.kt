/*
 * Bundles the collaborators that a video player needs into one object so they can be passed around
 * together.
 */
package app.video2

import android.app.Application
import android.content.Context
import video.EventRecorderFactory
import logging.ErrorLogger
import net.alletec.IpResolver
import task.stats.DateTimeRepository
import app.player.ExoPlayerVersionChecker
import app.player.PlayerVideoEventListenerFactory
import java.util.concurrent.Executor

internal class PlayerDependencies(
    context: Application,
    val dateTimeRepository: DateTimeRepository,
    val eventRecorderFactory: EventRecorderFactory,
    val handlerFactory: ErrorLogger,
    val ipHostDetector: IpResolver,
    val executor: Executor,
    val playerVideoEventListenerFactory: PlayerVideoEventListenerFactory,
    val exoPlayerVersionChecker: ExoPlayerVersionChecker
) {
    /**
     * The Application is exposed only as a Context, so users of this class get no
     * Application-specific members.
     */
    val context: Context = context
}
