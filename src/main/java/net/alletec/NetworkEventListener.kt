package net.alletec

/**
 * Told once a network change has held steady for the [EventScheduler]'s wait.
 */
interface NetworkEventListener {
    /**
     * Carries no details of the change that set it off.
     */
    fun onNetworkEvent()
}
