package app.registry

import android.content.Intent
import app.checker.TriggerChecker
import app.config2.MapViewState
import app.config2.TaskScheduler
import app.config2.TaskStateResolver
import app.config2.TaskState
import app.device2.ServiceLocator
import app.receiver.ReceiverRegistrar
import app.receiver.ReceiverType
import app.trigger.TriggerBase
import app.trigger.TriggerDataSource
import app.trigger2.BaseTrigger
import app.trigger2.TriggerState
import broadcast.ReceiverFactory
import mapping.ReceiverTypeMapper
import task.stats.TaskRepository

/**
 * Holds the triggers the configured tasks use and listens to their data sources (through the
 * broadcast receivers it registers for them). When a source's state changes it runs each task whose
 * execution triggers all hold and whose cross-task delays allow it ([taskStateResolver]), and stops
 * each running task whose interruption triggers all hold.
 */
class TriggerRegistry(
    private val receiverRegistrar: ReceiverRegistrar,
    receiverFactory: ReceiverFactory,
    private val receiverTypeMapper: ReceiverTypeMapper,
    private val taskRepository: TaskRepository,
    private val taskScheduler: TaskScheduler,
    private val triggerChecker: TriggerChecker,
    private val taskStateResolver: TaskStateResolver? = null,
) : TriggerDataSource.Callback, ReceiverFactory.Listener {

    /** The registered triggers, one per trigger state. */
    class TriggerStore {
        val triggers = HashMap<TriggerState, TriggerBase>()
    }

    private val triggerStore = TriggerStore()

    /** The engine's service locator, from the app's graph. */
    val serviceLocator: ServiceLocator
        get() = koin.bridge.ServiceLocator.get(ServiceLocator::class.java)

    init {
        receiverFactory.listener = this
    }

    fun getTriggerStore(): TriggerStore = triggerStore

    fun register(triggers: List<TriggerBase>) {
        for (trigger in triggers) {
            synchronized(triggerStore.triggers) {
                triggerStore.triggers[trigger.getTrigger()] = trigger
            }
            trigger.triggerDataSource.listener = this
            receiverRegistrar.registerForTrigger(trigger)
        }
    }

    /** Forgets the triggers; [unregisterReceivers] also unregisters the receivers that fed them. */
    fun unregister(triggers: List<TriggerBase>, unregisterReceivers: Boolean) {
        for (trigger in triggers) {
            val sourceStillUsed = synchronized(triggerStore.triggers) {
                triggerStore.triggers.remove(trigger.getTrigger())
                triggerStore.triggers.values.any { it.triggerDataSource === trigger.triggerDataSource }
            }
            if (!sourceStillUsed) {
                trigger.triggerDataSource.listener = null
            }
            if (unregisterReceivers) {
                receiverRegistrar.unregisterForTrigger(trigger)
            }
        }
    }

    override fun onBroadcast(receiverType: ReceiverType, intent: Intent) {
        val sources = synchronized(triggerStore.triggers) {
            triggerStore.triggers.values
                .filter { receiverTypeMapper.map(it.getTrigger()) == receiverType }
                .map { it.triggerDataSource }
                .distinct()
        }
        sources.forEach { it.onBroadcast(intent) }
    }

    override fun onStateUpdated(dataSource: BaseTrigger) {
        for (task in taskRepository.getAllTasks()) {
            if (task.state == TaskState.STARTED) {
                if (task.interruptionTriggers.any { it.triggerDataSource === dataSource } &&
                    triggerChecker.areTriggersSatisfied(task, task.interruptionTriggers)
                ) {
                    taskScheduler.stopTask(task)
                }
            } else if (task.executeTriggers.any { it.triggerDataSource === dataSource } &&
                triggerChecker.areTriggersSatisfied(task, task.executeTriggers) &&
                taskStateResolver?.resolveState(task, MapViewState.EXECUTE_IMMEDIATELY) != MapViewState.DO_NOTHING
            ) {
                task.lastLocation = serviceLocator.locationRepository.lastLocation()
                taskScheduler.scheduleTask(task, true)
            }
        }
    }
}
