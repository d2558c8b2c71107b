/*
 * Abstract base pairing a BaseTrigger data source with a TriggerState and a per-Task decision.
 */
package app.trigger

import app.config2.Task
import app.trigger2.BaseTrigger
import app.trigger2.TriggerState

abstract class TriggerBase(val triggerDataSource: BaseTrigger) {

    abstract fun getTrigger(): TriggerState

    abstract fun shouldTrigger(task: Task): Boolean
}
