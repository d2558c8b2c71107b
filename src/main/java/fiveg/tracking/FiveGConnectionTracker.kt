/*
 * Records connection state changes with their timestamps and works out two durations: from
 * obtaining an IP address to connected, and from authenticating to obtaining an IP address. Every
 * access to the list goes through lock. A full DISCONNECTED change clears the list and both
 * durations, so the next connection is measured from scratch. It also builds the 5G extractors and
 * adds two more when the 5G config is enabled.
 */
package fiveg.tracking

import app.device.ConnectionStateEntry
import app.device2.DeviceSdk
import task.stats.ConfigRepository
import n8.CellTriggerType
import n8.ConnectedStateExtractor
import n8.FiveGExtractor
import n8.NrStateExtractor
import n8.NrStateRegexMatcher
import n8.PhoneStateSource

class FiveGConnectionTracker(
    val deviceSdk: DeviceSdk? = null,
    val nrStateRegexMatcher: NrStateRegexMatcher? = null,
    val phoneStateSource: PhoneStateSource? = null,
    val configRepository: ConfigRepository? = null
) {
    /**
     * Entries are added in arrival order, so findTimestamp returns the earliest entry for a
     * detailed state.
     */
    val stateEntries: MutableList<ConnectionStateEntry> = ArrayList()

    /**
     * Time from the first OBTAINING_IPADDR entry to the first CONNECTED one. It stays null until
     * computed and is set at most once per connection.
     */
    var connectedAt: Long? = null
    /**
     * Time from the first AUTHENTICATING entry to the first OBTAINING_IPADDR one.
     */
    var authenticatingAt: Long? = null

    val lock = Any()

    fun createExtractors(): ArrayList<FiveGExtractor> {

        val fiveGExtractors = ArrayList<FiveGExtractor>()

        fiveGExtractors.add(
            NrStateExtractor(nrStateRegexMatcher, deviceSdk, phoneStateSource)
        )
        // configRepository must be non-null here, or !! throws. NrStateExtractor is added either
        // way.
        if (configRepository!!.getConfig().fiveGConfig.enabled) {
            fiveGExtractors.add(
                ConnectedStateExtractor(nrStateRegexMatcher, deviceSdk, phoneStateSource)
            )
            fiveGExtractors.add(
                CellTriggerType(nrStateRegexMatcher, deviceSdk, phoneStateSource)
            )
        }

        return fiveGExtractors
    }


    fun findTimestamp(detailedState: String): Long? {
        synchronized(lock) {
            return stateEntries.firstOrNull { it.detailedState == detailedState }?.timestamp
        }
    }

    /**
     * onStateChanged calls this while holding lock, and the nested synchronized blocks re-enter
     * the same monitor. Example: OBTAINING_IPADDR at 1000 and CONNECTED at 1800 set connectedAt to
     * 800.
     */
    fun logConnectedIpDuration() {
        if (connectedAt == null) {
            findTimestamp("OBTAINING_IPADDR")?.let { obtainingIpadrTimestamp ->
                val connectedTimestamp = synchronized(lock) {
                    stateEntries.firstOrNull { it.state == "CONNECTED" }?.timestamp
                } ?: findTimestamp("CONNECTED")
                if (connectedTimestamp != null) {
                    connectedAt = connectedTimestamp - obtainingIpadrTimestamp
                }
            }
        }
    }

    fun onStateChanged(timestamp: Long, detailedState: String, state: String) {
        synchronized(lock) {
            stateEntries.add(ConnectionStateEntry(timestamp, state, detailedState))
            if (detailedState == "CONNECTED" && state == "CONNECTED") {
                logConnectedIpDuration()
            }
            // Example: AUTHENTICATING at 500 and OBTAINING_IPADDR at 900 give 400. With no
            // AUTHENTICATING entry, the value stays null and is tried again at the next
            // OBTAINING_IPADDR.
            if (detailedState == "OBTAINING_IPADDR" && authenticatingAt == null) {
                findTimestamp("OBTAINING_IPADDR")?.let { obtainingIpaddrTimestamp ->
                    findTimestamp("AUTHENTICATING")?.let {
                        authenticatingAt = obtainingIpaddrTimestamp - it
                    }
                }
            }
            if (detailedState == "DISCONNECTED" && state == "DISCONNECTED") {
                stateEntries.clear()
                connectedAt = null
                authenticatingAt = null
            }
        }
    }
}
