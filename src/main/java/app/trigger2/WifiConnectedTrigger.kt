/*
 * Decides whether a task's Wi-Fi connection condition holds, using the connection repository. The
 * condition can be connected, disconnected, or connected to a network whose SSID the matcher
 * accepts against the task's ssidRegex. Equality and hashing combine trigger type, data source,
 * state and matcher, so instances built from equal inputs compare equal.
 */
package app.trigger2

import app.config.ConnectionState
import app.config2.Task
import app.device.WifiConnectedDataSource
import app.trigger.TriggerBase
import app.wifi.WifiSsidMatcher

class WifiConnectedTrigger(
    private val triggerType: WifiConnectedTriggerType,
    private val dataSource: WifiConnectedDataSource,
    private val ssidMatcher: WifiSsidMatcher?
) : TriggerBase(
    dataSource
)
{

    private val type: TriggerState = triggerType.triggerType


    override fun shouldTrigger(task: Task): Boolean {
        when (triggerType) {
            WifiConnectedTriggerType.CONNECTED -> {
                if (dataSource.connectionRepository.wifiState() == ConnectionState.CONNECTED) {
                    return true
                }
            }
            WifiConnectedTriggerType.DISCONNECTED -> {
                if (dataSource.connectionRepository.wifiState() == ConnectionState.DISCONNECTED) {
                    return true
                }
            }
            WifiConnectedTriggerType.CONNECTED_TO_SSID -> {
                // With a null matcher, CONNECTED_TO_SSID never fires, even while Wi-Fi is
                // connected.
                ssidMatcher?.let {
                    val connected = (dataSource.connectionRepository.wifiState() == ConnectionState.CONNECTED)
                    val wifiMatch = it.matches(dataSource.connectionRepository.wifiSsid(), task.ssidRegex)
                    "wifiMatch: $wifiMatch"
                    // Both conditions are needed; for example, a matching SSID while the state is
                    // not CONNECTED still falls through to false.
                    if (connected && wifiMatch) {
                        return true
                    }
                }
            }
        }
        // Reached whenever the selected branch's condition fails, for example DISCONNECTED while
        // the state is CONNECTED.
        return false
    }

    override fun getTrigger(): TriggerState = type

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Uses an exact class comparison rather than an is-check, so a subclass instance never
        // equals a WifiConnectedTrigger.
        if (javaClass != other?.javaClass) return false

        other as WifiConnectedTrigger

        if (triggerType != other.triggerType) return false
        if (dataSource != other.dataSource) return false
        if (type != other.type) return false
        if (ssidMatcher != other.ssidMatcher) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same four fields as equals, so equal objects get equal hash codes; a null
        // matcher contributes 0.
        var result = triggerType.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + dataSource.hashCode()
        result = 31 * result + (ssidMatcher?.hashCode() ?: 0)
        return result
    }
}
