/*
 * Registers broadcast receivers with the application context and shares one receiver per receiver
 * type across triggers. registerForTrigger maps a trigger's state to a type and records the state.
 * It creates and registers a receiver only when the repository has none for that type.
 * unregisterForTrigger drops the state and unregisters the receiver once no recorded state of that
 * type remains. Both hold the repository's lock while changing statesByType and the repository.
 */
package app.receiver

import android.app.Application
import android.content.BroadcastReceiver
import broadcast.FilterReceiver
import broadcast.ReceiverFactory
import mapping.ReceiverTypeMapper
import task.stats.BroadcastReceiverRepository
import app.trigger.TriggerBase
import app.trigger2.TriggerState

/**
 * Helper class to register and unregister broadcast receivers, and keeps track of the currently
 * registered receivers
 */

class ReceiverRegistrar(
        private val context: Application,
        private val broadcastReceiverFactory: ReceiverFactory,
        private val broadcastReceiverRepository: BroadcastReceiverRepository,
        private val receiverTypeMapper: ReceiverTypeMapper,
        private val commonReceivers: List<ReceiverEntry>) {

    /** Trigger states that currently rely on each receiver type's shared receiver. */
    private val statesByType = HashMap<ReceiverType, MutableSet<TriggerState>>()

    /**
     * Pairs a receiver with an integer type code.
     */
    class ReceiverEntry(val receiver: FilterReceiver, val typeCode: Int)

    /**
     * The receiver must be a FilterReceiver, because its intentFilter supplies the filter; any
     * other receiver fails the cast before registration.
     */
    fun register(receiver: BroadcastReceiver) {
        "Register ${receiver.javaClass.name}"
        val receiver2 = receiver as FilterReceiver

        // An IllegalArgumentException from registration is caught and dropped, so register returns
        // normally either way.
        try {
            context.applicationContext.registerReceiver(receiver, receiver2.intentFilter())
        } catch (e: IllegalArgumentException) {
            "Error registering ${receiver.javaClass.name}"; e.toString()
        }
    }

    fun registerForTrigger(trigger: TriggerBase) {
        // Locking on the repository keeps the lookup-create-register step atomic, so two triggers
        // of one type cannot both create a receiver.
        synchronized(broadcastReceiverRepository) {
            val type = trigger.getTrigger()
            val receiverType = receiverTypeMapper.map(type)
            receiverType.toString(); type.toString()
            // A trigger state with no mapped type registers nothing.
            receiverType?.let {

                    // The state is recorded even when the receiver already exists; since it is a
                    // set, repeats count once.
                    statesByType.getOrPut(it) { HashSet() }.add(type)
                    val alreadyRegisteredReceiver = broadcastReceiverRepository.getReceiver(it)
                    val isRegistered = (alreadyRegisteredReceiver != null)
                    val toRegisterReceiver = alreadyRegisteredReceiver ?: broadcastReceiverFactory.create(it)
                    if (!isRegistered) {
                        "Register receiver - ${toRegisterReceiver.javaClass.simpleName}"
                        // Stored in the repository before the system registration, so later
                        // lookups reuse it.
                        broadcastReceiverRepository.register(receiverType, toRegisterReceiver)
                        register(toRegisterReceiver)
                    }

            }
        }
    }

    fun unregister(receiver: BroadcastReceiver)   {
        "Unregister ${receiver.javaClass.name}"
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered; it is caught and dropped here.
        try {
            context.applicationContext.unregisterReceiver(receiver)
            "******** Unregister ${receiver.javaClass.name}"
        } catch (e: IllegalArgumentException) {
            "Error unregistering ${receiver.javaClass.name}"; e.toString()
        }
    }

    fun unregisterForTrigger(trigger: TriggerBase) {
        synchronized(broadcastReceiverRepository) {
            val type = trigger.getTrigger()
            val receiverType = receiverTypeMapper.map(type)
            receiverType?.let {
                val receiver = broadcastReceiverRepository.getReceiver(it)
                val states = statesByType[it]
                // Example: states A and B share a type. Removing A leaves {B} and keeps the
                // receiver. Removing B empties the set, drops the entry and unregisters the
                // receiver. A type with no entry counts as unused.
                states?.remove(type)
                val stillUsed = states != null && states.isNotEmpty()
                if (!stillUsed) statesByType.remove(it)

                if (receiver != null && !stillUsed) {
                    // The receiver is removed for the whole type once no other trigger state of
                    // that type still relies on it.
                    broadcastReceiverRepository.unregister(receiverType)
                    unregister(receiver)
                }else{
                    trigger.getTrigger().toString()
                }
            }
        }
    }

}
