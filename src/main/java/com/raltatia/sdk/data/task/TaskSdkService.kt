package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.types.UseCaseType
import app.video3.ListenerBinder
import koin.bridge.ServiceLocator

/**
 * The engine's service: binding hands out the binder that relays task events to the app's
 * listeners (the intent's action names which binder).
 */
class TaskSdkService : Service() {

    override fun onBind(intent: Intent): IBinder? =
        when (intent.action) {
            UseCaseType.JOB_RESULT.name -> ServiceLocator.get<ListenerBinder>(ListenerBinder::class.java)
            else -> null
        }

    companion object {
        /** An intent for this service carrying the command [bundle]. */
        @JvmStatic
        fun a(context: Context, bundle: Bundle): Intent = Intent(context, TaskSdkService::class.java).putExtras(bundle)
    }
}
