/*
 * Passes a task when the repository's Wi-Fi enabled flag matches the type: ON requires Wi-Fi
 * enabled, and any other type requires it disabled.
 */
package app.trigger2

import app.config2.Task
import app.device.WifiOnDataSource
import app.trigger.TriggerBase

class WifiOnTrigger(private val wifiOnTriggerType: WifiOnTriggerType, private val dataSource: WifiOnDataSource) : TriggerBase(dataSource) {

    private val type: TriggerState = wifiOnTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        return if (wifiOnTriggerType == WifiOnTriggerType.ON) {
            dataSource.wifiStateRepository.isWifiEnabled()
        } else {
            !dataSource.wifiStateRepository.isWifiEnabled()
        }
    }

    override fun getTrigger(): TriggerState = type
}
