package net.alletec

/** Told by the [EventScheduler] once a burst of network events has settled. */
interface NetworkEventListener {
    fun onNetworkStabilised()
}
