/*
 * Converts tasks to and from their database entity form. When storing, trigger lists, job lists
 * and tags are flattened into comma-separated name strings, and schedule and usage-limit objects
 * are flattened into entity columns. When reading, those strings are split and rebuilt through the
 * service locator's trigger and job factories. Reading also supplies repositories and the device
 * state source from the service locator, since the entity stores none of them.
 */
package scheduler.converters

import app.database.TaskEntity
import app.device2.ServiceLocator
import app.limits.UsageLimitType
import app.mapper.DataMapper
import app.schedule.TaskSchedule
import app.config2.Task
import app.task.TaskState
import app.trigger.TriggerBase
import app.trigger2.TriggerState

class TaskDataConverter(private val serviceLocator: ServiceLocator) : DataMapper<Task, TaskEntity>
{

   /**
    * Splits a comma-separated list of trigger names, drops blank entries and builds a trigger for
    * each remaining name. A name is dropped when fromName or the factory gives null, because
    * mapNotNull skips it. For example, an empty string splits into one blank entry, the filter
    * removes it, and the result is an empty list.
    */
   fun parseTasks( input: String): ArrayList<TriggerBase>
   {
      return input.split(",")
         .filter { it.isNotBlank() }.mapNotNull {
            TriggerState.fromName(it)?.let {
               serviceLocator.triggerFactory().createTrigger(it)
            }
         } as ArrayList<TriggerBase>
   }

   /**
    * Arguments are passed by position, so their order must match the TaskEntity constructor.
    * Triggers are stored as trigger state names, jobs as job names and tags through TagMapper,
    * each joined with commas. The device location is converted by the JSON mapper's reverse.
    */
   override fun map(input: Task): TaskEntity
   {
      return input.let {
         val schedule = it.schedule
         val limits = it.dataUsageLimits
         TaskEntity(
            it.id,
            it.name,
            it.dataEndpoint,
            it.executeTriggers.joinToString(",", transform = TaskNameMapper),
            it.interruptionTriggers.joinToString(",", transform = TaskNameMapper),
            schedule.initialDelay,
            schedule.repeatPeriod,
            schedule.backoffDelay,
            schedule.repeatCount,
            it.jobs.joinToString(",", transform = ResultStatusMapper),
            schedule.scheduleType,
            schedule.timeAdded,
            schedule.currentExecutionTime,
            schedule.lastExecutionTime,
            schedule.spacingDelay,
            schedule.executionCount,
            it.state.name,
            schedule.isBackoffEnabled,
            schedule.rescheduleOnReboot,
            schedule.isEventBased,
            it.rescheduleOnFailure,
            it.manualExecution,
            it.metadata,
            it.consentRequired,
            limits.limit,
            limits.period,
            it.trackDataUsage,
            limits.type.value,
            it.tags.joinToString(",", transform = TagMapper),
            it.priority,
            serviceLocator.deviceLocationJsonMapper.reverse(it.deviceLocation),
            it.sourceId
         )
      }
   }

   /**
    * Rebuilds a task from an entity and fills in everything the entity does not store, such as
    * repositories, the device state source and config, by calling the service locator for each.
    */
   override fun reverse(input: TaskEntity): Task
   {
      return input.let {
         val id = it.id
         val name = it.name
         val dataEndpoint = it.dataEndpoint
         val executeTriggers = parseTasks(it.executeTriggers)
         val interruptionTriggers = parseTasks(it.interruptionTriggers)
         // TaskSchedule takes its arguments in its own positional order, which differs from the
         // entity's. For example, backoffDelay comes after spacingDelay here but right after
         // repeatPeriod in map.
         val schedule = TaskSchedule(
            it.scheduleType,
            it.timeAdded,
            it.initialDelay,
            it.repeatPeriod,
            it.repeatCount,
            it.currentExecutionTime,
            it.lastExecutionTime,
            it.spacingDelay,
            it.backoffDelay,
            it.executionCount,
            it.isBackoffEnabled,
            it.rescheduleOnReboot,
            it.isEventBased
         )
         // Unlike parseTasks, this does not filter blank entries, so an empty jobs string passes
         // one empty name to createJob. Only a null result is dropped, and each job also receives
         // the task name.
         val jobs = it.jobs.split(",").mapNotNull { jobName ->
            serviceLocator.jobFactory().createJob(jobName, name)
         }
         val locationRepository = serviceLocator.locationRepository()
         // Unknown state names fall back to READY
         val state = TaskState.values().firstOrNull { taskState -> taskState.name == it.state } ?: TaskState.READY
         val rescheduleOnFailure = it.rescheduleOnFailure
         val manualExecution = it.manualExecution
         val taskStatsRepository = serviceLocator.taskStatsRepository()
         val metadata = it.metadata
         val jobResultsRepository = serviceLocator.jobResultsRepository()
         val keyValueRepository = serviceLocator.keyValueRepository()
         val deviceStateSource = serviceLocator.deviceStateSource()
         val taskResultsRepository = serviceLocator.taskResultsRepository()
         val sharedJobDataRepository = serviceLocator.sharedJobDataRepository()
         val consentRequired = it.consentRequired
         val configRepository = serviceLocator.configRepository()
         val dataLimit = it.dataLimit
         val dataLimitPeriod = it.dataLimitPeriod
         val trackDataUsage = it.trackDataUsage
         // The stored limits.type.value is converted back into a UsageLimitType.
         val dataLimitType = UsageLimitType.fromValue(it.dataLimitType)
         // Blank tags are filtered out, so an empty column gives an empty list instead of one
         // empty tag.
         val tags = it.tags.split(",").filter { tag -> tag.isNotBlank() }
         val priority = it.priority
         // Uses map, the inverse of the reverse call used when storing.
         val deviceLocation = serviceLocator.deviceLocationJsonMapper.map(it.deviceLocation)
         val sourceId = it.sourceId

         // The first sixteen arguments, through state, are positional and depend on Task's
         // parameter order, while the rest are named.
         Task(
            id,
            name,
            dataEndpoint,
            executeTriggers,
            interruptionTriggers,
            schedule,
            jobs,
            locationRepository,
            taskStatsRepository,
            jobResultsRepository,
            keyValueRepository,
            deviceStateSource,
            taskResultsRepository,
            configRepository,
            sharedJobDataRepository,
            state,
            rescheduleOnFailure = rescheduleOnFailure,
            manualExecution = manualExecution,
            consentRequired = consentRequired,
            metadata = metadata,
            dataLimit = dataLimit,
            dataLimitPeriod = dataLimitPeriod,
            dataLimitType = dataLimitType,
            trackDataUsage = trackDataUsage,
            tags = tags,
            priority = priority,
            deviceLocation = deviceLocation,
            sourceId = sourceId
         )
      }
   }

}
