/*
 * Always lets the task run; the reported state comes from the given type, and the
 * NetworkConnectionTrigger is passed only to the base class.
 */
package app.trigger2

import app.config2.Task
import app.trigger.TriggerBase

class ConnectionChangedTrigger(
    connectionChangedTriggerType: ConnectionChangedTriggerType,
    dataSource: NetworkConnectionTrigger): TriggerBase(dataSource) {

    private val type: TriggerState = connectionChangedTriggerType.triggerType

    override fun getTrigger(): TriggerState = type

    override fun shouldTrigger(task: Task) = true
}
