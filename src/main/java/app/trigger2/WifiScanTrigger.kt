/*
 * Always lets the task run; only the reported state, taken from the scan trigger type,
 * distinguishes it, and the data source goes only to the base class.
 */
package app.trigger2

import app.config2.Task
import app.device.WifiScanDataSource
import app.trigger.TriggerBase

class WifiScanTrigger(
    wifiScanTriggerType: WifiScanTriggerType,
    dataSource: WifiScanDataSource): TriggerBase(dataSource) {

    private val type: TriggerState = wifiScanTriggerType.triggerType

    override fun getTrigger(): TriggerState = type

    override fun shouldTrigger(task: Task) = true
}
