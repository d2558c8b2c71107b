package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.device2.AppComponent
import app.tasks.CommandHandler
import app.tasks.ExecutionType
import app.types.UseCaseType
import app.video3.ListenerBinder
import koin.bridge.ServiceLocator

/**
 * The engine's service: each start carries a command (EXECUTION_TYPE and its arguments) that the
 * command handler runs, and the service stops once the last one is done; binding hands out the
 * binder that relays task events to the app's listeners (the intent's action names which binder).
 */
class TaskSdkService : Service() {

    /**
     * This is lazy because the handler needs AppComponent with the application set, which works
     * only once the service is attached.
     */
    private val commandHandler by lazy {
        AppComponent.setApplication(application)
        StartCommandHandler(this, AppComponent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or one without extras gives an empty bundle, so the type below is null.
        val bundle = intent?.extras ?: Bundle()
        // valueOf throws for a name that is not an ExecutionType constant.
        val type = bundle.getString("EXECUTION_TYPE")?.let { ExecutionType.valueOf(it) }
        commandHandler.dispatchCommand(type, StartParameters(bundle, startId))
        // START_NOT_STICKY: a killed service is not recreated just to receive a null intent.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? =
        when (intent.action) {
            // Only JOB_RESULT binds; any other action gets null, so that bind fails.
            UseCaseType.JOB_RESULT.name -> ServiceLocator.get<ListenerBinder>(ListenerBinder::class.java)
            else -> null
        }

    /** One start's command and the id the service stops with once it is handled. */
    class StartParameters(bundle: Bundle, val startId: Int) : CommandHandler.CommandParameters(bundle)

    /** Stops the service after each command, unless a later start is still pending. */
    private class StartCommandHandler(private val service: Service, serviceLocator: AppComponent) :
        CommandHandler<StartParameters>(serviceLocator) {
        override fun handleCommand(commandParameters: StartParameters) {
            // stopSelf(startId) does nothing if a newer start has arrived, so commands still
            // pending keep the service alive.
            service.stopSelf(commandParameters.startId)
        }
    }

    companion object {
        /** An intent for this service carrying the command [bundle]. */
        @JvmStatic
        fun a(context: Context, bundle: Bundle): Intent = Intent(context, TaskSdkService::class.java).putExtras(bundle)
    }
}
