package net.alletec

/**
 * Network changes the [EventScheduler] waits out before telling the trigger that watches them.
 */
enum class MapViewState {
    /**
     * Each value names one kind of network change that a trigger waits on.
     */
    CELLULAR_CONNECTED_STATE_UPDATED,
    WIFI_CONNECTED_STATE_UPDATED,
    WIFI_ON_OFF,
    CONNECTIVITY_STATE_UPDATED,
    CONNECTIVITY_CHANGE_UPDATED
}
