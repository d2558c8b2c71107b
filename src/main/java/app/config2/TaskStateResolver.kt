/*
 * Decides whether a task that wants to run immediately must wait on cross-task delays.
 * resolveState applies two gates in order. First come grouped delays, which must all pass for each
 * group the task shares. Then come ungrouped delays, where any one passing is enough. Both gates
 * use isTriggerSatisfied, which builds the delay's triggers, checks them and compares the current
 * time with the last run time plus the delay.
 */
package app.config2

import app.checker.TriggerChecker
import app.config.CrossTaskDelayConfig
import app.trigger2.TriggerFactory
import task.stats.ConfigRepository
import task.stats.DateTimeRepository
import task.stats.TaskRepository

class TaskStateResolver(
    val configRepository: ConfigRepository,
    val triggerChecker: TriggerChecker,
    val triggerFactory: TriggerFactory,
    val taskRepository: TaskRepository,
    val dateTimeRepository: DateTimeRepository
) {

    /**
     * Check if the task is ready to execute immediately. If it is then override the state that
     * was provided for this task.
     */
    fun resolveState(task: Task, state: MapViewState): MapViewState {

        task.describe()

        // Holds the result of the second gate; the first gate's result is kept in newState.
        var mapViewState = state

        // The first gate applies only to execute-immediately states of a cross-task-delay task
        // that has groups and configured delays. Otherwise the state passes through unchanged.
        val newState = if (task.useCrossTaskDelay && task.crossTaskDelayGroups.isNotEmpty()
            && (mapViewState == MapViewState.EXECUTE_IMMEDIATELY || mapViewState == MapViewState.EXECUTE_IMMEDIATELY_IGNORE_DELAY)
            && configRepository.getTaskSchedulerConfig().taskConfig.crossTaskDelays.isNotEmpty()) {
            val crossTaskDelays = configRepository.getTaskSchedulerConfig().taskConfig.crossTaskDelays.filter { c ->
                c.group.isNotBlank()
            }

            // The task is ready to execute immediately only if the delay of every cross task
            // group which this task is part of is satisfied.
            var allOfGroupsSatisfied = true
            // Config entries whose group the task is not in are skipped. The first unsatisfied
            // group stops the search and yields DO_NOTHING.
            groups@ for(crossTaskDelay in crossTaskDelays) {
                task.describe()
                crossTaskDelay.group
                for(group in task.crossTaskDelayGroups) {
                    task.describe()
                    // Check for all groups.
                    if(group == crossTaskDelay.group) {
                        // Only the most recently run task is used for determining if the delay
                        // is satisfied.
                        val mostRecentTask = taskRepository.getAllTasks().filter { t ->
                            t.crossTaskDelayGroups.contains(group)
                        }.maxBy { t -> t.stats?.startTime ?: 0L }

                        // The delay runs from the latest start time among tasks in this group. A
                        // task without stats counts as starting at 0.
                        val isSatisfied = isTriggerSatisfied(crossTaskDelay, task, mostRecentTask!!.stats?.startTime ?: 0L)
                        if(!isSatisfied) {
                            allOfGroupsSatisfied = false
                            break@groups
                        }
                    }
                }
            }

            if(allOfGroupsSatisfied) {
                task.describe()
                MapViewState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
            }
            else {
                task.describe()
                MapViewState.DO_NOTHING
            }
        }
        else {
            mapViewState
        }

        // DO_NOTHING from the first gate is never overturned here, because this gate only runs on
        // execute states.
        if(task.useCrossTaskDelay
            && (newState == MapViewState.EXECUTE_IMMEDIATELY || newState == MapViewState.EXECUTE_IMMEDIATELY_IGNORE_DELAY)
            && configRepository.getTaskSchedulerConfig().taskConfig.crossTaskDelays.isNotEmpty()) {
            val crossTaskDelays = configRepository.getTaskSchedulerConfig().taskConfig.crossTaskDelays.filter { c ->
                c.group.isBlank()
            }

            // With no blank-group delays, the first gate's state stands. Otherwise a single
            // satisfied delay, measured from the most recent run of any task, allows execution.
            if(crossTaskDelays.isNotEmpty()) {
                var anyCrossTaskDelaySatisfied = false
                for(crossTaskDelay in crossTaskDelays) {
                    val isSatisfied = isTriggerSatisfied(crossTaskDelay, task, taskRepository.getMostRecentRunTime())
                    if(isSatisfied) {
                        anyCrossTaskDelaySatisfied = true
                        break
                    }
                }

                mapViewState = if(anyCrossTaskDelaySatisfied) {
                    MapViewState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
                }
                else {
                    MapViewState.DO_NOTHING
                }
            }
            else {
                mapViewState = newState
            }
        }
        else {
            mapViewState = newState
        }

        return mapViewState
    }

    /**
     * Returns true only when the triggers are satisfied and now is at least lastTaskRunTime plus
     * delayInMillis. With a last run of 1,000 and a delay of 60,000, it is false at 60,999 and
     * true at 61,000.
     */
    fun isTriggerSatisfied(crossTaskDelay: CrossTaskDelayConfig,
                           task: Task,
                           lastTaskRunTime: Long): Boolean {
        task.describe()
        val list = triggerFactory.createTriggers(crossTaskDelay.triggers)
        if (triggerChecker.areTriggersSatisfied(task, list)) {
            val totalTime = lastTaskRunTime + crossTaskDelay.delayInMillis
            dateTimeRepository.currentTimeMillis()
            val now = dateTimeRepository.currentTimeMillis()
            if(now >= totalTime) {
                return true
            }
        }

        return false
    }
}
