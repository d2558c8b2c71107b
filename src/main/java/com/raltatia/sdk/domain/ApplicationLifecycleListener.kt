package com.raltatia.sdk.domain

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.bundle.putEnum
import app.tasks.ExecutionType
import com.raltatia.sdk.data.task.TaskSdkService

/**
 * Watches the app's process lifecycle and tells the engine, by its SET_APP_VISIBLE command,
 * whether the app is in the foreground.
 */
class ApplicationLifecycleListener(private val context: Context) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        setAppVisible(true)
    }

    override fun onStop(owner: LifecycleOwner) {
        setAppVisible(false)
    }

    /**
     * Each visibility change is one start of TaskSdkService, which stops itself once the command
     * is handled.
     */
    private fun setAppVisible(visible: Boolean) {
        val bundle = Bundle().apply {
            // putEnum must store the constant's name, since TaskSdkService reads it back with
            // getString and valueOf.
            putEnum("EXECUTION_TYPE", ExecutionType.SET_APP_VISIBLE)
            putBoolean("APP_VISIBLE", visible)
        }
        context.startService(TaskSdkService.a(context, bundle))
    }
}
