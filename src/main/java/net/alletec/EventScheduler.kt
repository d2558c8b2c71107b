/*
 * Debounces network state events, with a separate pending task and listener for each event kind. A
 * new event of a kind cancels that kind's pending future and submits a fresh task to the shared
 * executor. Each task sleeps for timeoutMillis and then calls the listener stored for its kind.
 * Listener fields are read when a task fires, not when it is scheduled, so a listener can be set
 * after scheduling.
 */
package net.alletec

import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

class EventScheduler(val executor: ThreadPoolExecutor) {
    var cellularConnectedTask: NetworkEventListener? = null
    var wifiConnectedTask: NetworkEventListener? = null
    var wifiOnOffTask: NetworkEventListener? = null
    var connectivityStateTask: NetworkEventListener? = null
    var connectivityChangeTask: NetworkEventListener? = null

    var cellularConnectedFuture: Future<*>? = null
    var wifiConnectedFuture: Future<*>? = null
    var wifiOnOffFuture: Future<*>? = null
    var connectivityStateFuture: Future<*>? = null
    var connectivityChangeFuture: Future<*>? = null

    val timeoutMillis: Long = 4000

    /**
     * Event kinds without a slot are ignored. The returned future replaces the stored one, so the
     * next event of that kind can cancel it.
     */
    fun onEvent(event: MapViewState) {
        when(event) {
            MapViewState.CELLULAR_CONNECTED_STATE_UPDATED -> cellularConnectedFuture = scheduleEvent(event, cellularConnectedFuture)
            MapViewState.WIFI_CONNECTED_STATE_UPDATED -> wifiConnectedFuture = scheduleEvent(event, wifiConnectedFuture)
            MapViewState.WIFI_ON_OFF -> wifiOnOffFuture = scheduleEvent(event, wifiOnOffFuture)
            MapViewState.CONNECTIVITY_STATE_UPDATED -> connectivityStateFuture = scheduleEvent(event, connectivityStateFuture)
            MapViewState.CONNECTIVITY_CHANGE_UPDATED -> connectivityChangeFuture = scheduleEvent(event, connectivityChangeFuture)
            else -> { }
        }
    }

    private fun listenerFor(event: MapViewState): NetworkEventListener? = when (event) {
        MapViewState.CELLULAR_CONNECTED_STATE_UPDATED -> cellularConnectedTask
        MapViewState.WIFI_CONNECTED_STATE_UPDATED -> wifiConnectedTask
        MapViewState.WIFI_ON_OFF -> wifiOnOffTask
        MapViewState.CONNECTIVITY_STATE_UPDATED -> connectivityStateTask
        MapViewState.CONNECTIVITY_CHANGE_UPDATED -> connectivityChangeTask
    }

    // Cancels the pending task for this event, if any, and submits a new one
    fun scheduleEvent(event: MapViewState, future: Future<*>?): Future<*> {
        future?.let {
            // Interrupting a sleeping task makes it return without calling its listener. Example:
            // events of one kind at 0 ms and 1000 ms yield a single listener call at about 5000
            // ms.
            future.cancel(true)
        }
        // Each submitted task waits timeoutMillis, then tells the listener of its event kind.
        val newFuture = executor.submit {
            try {
                Thread.sleep(timeoutMillis)
            } catch (e: InterruptedException) {
                return@submit
            }
            listenerFor(event)?.onNetworkEvent()
        }
        return newFuture
    }

}
