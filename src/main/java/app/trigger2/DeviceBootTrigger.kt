/*
 * Fires unconditionally for any task and always reports DEVICE_BOOT; the boot data source is
 * handed only to the base class.
 */
package app.trigger2

import app.config2.Task
import app.device.BootDataSource
import app.trigger.TriggerBase

class DeviceBootTrigger(dataSource: BootDataSource): TriggerBase(dataSource) {

    private val type: TriggerState = TriggerState.DEVICE_BOOT

    override fun getTrigger(): TriggerState = type

    override fun shouldTrigger(task: Task) = true
}
