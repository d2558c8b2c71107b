package app.checker

import app.config2.Task
import app.trigger.TriggerBase

/**
 * Decides whether a set of triggers holds for a task: every one of them must.
 */
class TriggerChecker {
    /**
     * An empty list holds; checking stops at the first trigger that fails.
     */
    fun areTriggersSatisfied(task: Task, triggers: List<TriggerBase>): Boolean =
        triggers.all { it.shouldTrigger(task) }
}
