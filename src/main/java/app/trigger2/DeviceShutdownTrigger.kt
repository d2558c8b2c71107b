/*
 * Passes every task without checking anything and always reports DEVICE_SHUTDOWN, with the
 * shutdown data source going only to the base class.
 */
package app.trigger2

import app.config2.Task
import app.device.DeviceShutdownDataSource
import app.trigger.TriggerBase

class DeviceShutdownTrigger(dataSource: DeviceShutdownDataSource):TriggerBase(dataSource)  {

    private val type: TriggerState = TriggerState.DEVICE_SHUTDOWN

    override fun getTrigger(): TriggerState = type

    override fun shouldTrigger(task: Task) = true
}
