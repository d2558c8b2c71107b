package app.trigger2

import app.config2.Task
import app.device.WifiScanDataSource
import app.trigger.TriggerBase

class WifiScanTrigger(
    wifiScanTriggerType: WifiScanTriggerType,
    dataSource: WifiScanDataSource): TriggerBase(dataSource) {

    private val type: TriggerType = wifiScanTriggerType.triggerType

    override fun getTrigger(): TriggerType = type

    /**
     * The scan event itself is the condition; no per-task check is made.
     */
    override fun shouldTrigger(task: Task) = true
}
