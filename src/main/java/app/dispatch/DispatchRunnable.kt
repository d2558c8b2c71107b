/*
 * Runs one of three actions on an untyped instance, chosen by an integer type and cast per branch.
 * TASK_CHECK delivers a registration's value, SCREEN_STATE works on a p_2 delegate, and any other
 * type runs a minute trigger.
 */
package app.dispatch

import app.core.MinuteTriggerType
import n6.p_2

class DispatchRunnable(val instance: Any, val type: Int): Runnable {
    override fun run() {
        when(type) {
            SCREEN_STATE -> {
                val delegate = instance as p_2
                val popupShowing = delegate.h.isPopupShowing
                delegate.t(popupShowing)
                delegate.m = popupShowing
            }
            TASK_CHECK -> {
                val registration = instance as CallbackRegistry.Registration
                // The isDone guard makes repeat runs skip the callback. A null callback still
                // removes the registration and marks it done.
                if (!registration.isDone) {
                    registration.callback?.onValue(registration.value)
                    registration.owner.registrations.remove(registration)
                    registration.isDone = true
                }
            }
            else -> {
                val runnable = instance as MinuteTriggerType
                // Nothing happens when the device is not initialised; onReady runs before
                // checkAndFire.
                val isInitialised = if (runnable.device.isInitialised()) {
                    runnable.listener.onReady()
                    true
                } else {
                    false
                }
                if(isInitialised) {
                    runnable.checkAndFire()
                }
            }
        }
    }

}

const val TASK_CHECK = 0
const val SCREEN_STATE = 2
