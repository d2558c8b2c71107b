/*
 * Depending on the constructor, acts as an eUICC manager and device SDK holder, a script command
 * dispatcher, or a location update registration, all sharing the untyped handlers and request
 * fields. As a dispatcher, handlers maps command names to the CommandGroup that register stored
 * for them, request holds the FallbackCommands, and dispatch routes each FunctionCall by its name.
 * For location updates, requestUpdates reads a PendingIntent from handlers and a LocationRequest
 * from request. It takes the receiver-updates path when the client supports it.
 */
package locationsync

import android.app.PendingIntent
import android.telephony.euicc.EuiccManager
import apicall.RegistrationMethod
import apiclient.ApiClientBase
import com.google.android.gms.location.LocationRequest
import app.device2.DeviceSdk
import features.LocationFeatures
import java.util.Collections
import java.util.HashMap
import app.location2.GoogleLocationManagerService
import locationapi.InternalLocationRequest
import app.location2.LocationClient
import locationapi.LocationReceiver
import app.location2.PendingLocationUpdate
import app.location2.ResultNotifier
import app.location2.TaskResultHolder
import logging.LogMessageBuilder
import matcher.WifiSsidMatcher
import script.CommandGroup
import script.ComparisonCommands
import script.ControlCommands
import script.FallbackCommands
import script.FunctionCall
import script.FunctionCommands
import script.LogicCommands
import script.MathCommands
import script.MiscCommands
import script.Scope
import script.Value
import script.VariableCommands
import tasks.TaskCompletionSource

/**
 * Depending on the constructor, holds an eUICC manager and the device SDK, a table of
 * script command handlers with a fallback, or a pending intent and a location request.
 */
class LocationUpdateClient : RegistrationMethod {

    @JvmField
    val handlers: Any?

    @JvmField
    var request: Any? = null

    /**
     * Filled on the first getUnmodifiableMap call from a copy of handlers, so commands registered
     * afterwards never appear in it.
     */
    private var snapshot: Map<*, *>? = null

    constructor(euiccManager: EuiccManager?, deviceSdk: DeviceSdk) {
        this.handlers = euiccManager
        request = deviceSdk
    }

    @Synchronized
    fun getUnmodifiableMap(): Map<*, *> {
        if (snapshot == null) {
            snapshot = Collections.unmodifiableMap(HashMap<Any?, Any?>(handlers as Map<*, *>))
        }
        return snapshot as Map<*, *>
    }

    @Suppress("UNCHECKED_CAST")
    fun dispatch(scope: Scope?, value: Value?): Value? {
        WifiSsidMatcher.validate(scope)
        if (value is FunctionCall) {
            val args = value.args
            val name = value.name
            val handlerMap = handlers as Map<String, *>
            // Registered commands win; anything else goes to the fallback handler
            val handler: CommandGroup = if (handlerMap.containsKey(name)) {
                handlerMap[name] as CommandGroup
            } else {
                request as FallbackCommands
            }
            return handler.evaluate(name, scope, args)
        }
        // Values that are not function calls pass through unchanged.
        return value
    }

    /**
     * Stores the group under the string form of each command key it lists. A key that is already
     * present is overwritten, so the group registered last wins on a shared name.
     */
    @Suppress("UNCHECKED_CAST")
    fun register(group: CommandGroup) {
        for (command in group.commands) {
            val key = command.key().toString()
            (handlers as MutableMap<String, CommandGroup>)[key] = group
        }
    }

    /**
     * Needs the (LocationRequest, PendingIntent) constructor and a LocationClient. The completion
     * source from the task gets the outcome through TaskResultHolder or ResultNotifier.
     */
    override fun requestUpdates(client: ApiClientBase.Client?, task: Any?) {
        val pendingIntent = handlers as PendingIntent?
        val locationRequest = request as LocationRequest?
        val locationClient = client as LocationClient
        val completionSource = task as TaskCompletionSource<*>?
        if (locationClient.hasFeature(LocationFeatures.RECEIVER_UPDATES)) {
            (locationClient.getService() as GoogleLocationManagerService).registerReceiverUpdates(
                LocationReceiver(3, null, null, pendingIntent, null, null),
                locationRequest,
                TaskResultHolder(null, completionSource)
            )
        } else {
            val service = locationClient.getService() as GoogleLocationManagerService
            // This path copies the request with its work source cleared and converts it to the
            // internal form. The !! operators throw here if the request or the pending intent is
            // null.
            val builder = LocationRequest.Builder(locationRequest!!)
            builder.setWorkSource(null)
            val internalRequest = InternalLocationRequest.fromRequest(builder.build())
            val notifier = ResultNotifier(null, completionSource)
            service.updateLocationRequest(
                PendingLocationUpdate(
                    1,
                    internalRequest,
                    null,
                    null,
                    pendingIntent,
                    notifier,
                    LogMessageBuilder.concat("PendingIntent@", pendingIntent!!.hashCode())
                )
            )
        }
    }

    /**
     * Any mode other than 2 leaves an empty handler map and a null request. Mode 2 installs the
     * fallback and registers seven command groups in order, so later groups replace earlier ones
     * on shared command names.
     */
    constructor(mode: Int) {
        if (mode != 2) {
            handlers = HashMap<String, CommandGroup>()
            return
        }
        handlers = HashMap<String, CommandGroup>()
        request = FallbackCommands()
        register(LogicCommands())
        register(ComparisonCommands())
        register(ControlCommands())
        register(FunctionCommands())
        register(MathCommands())
        register(MiscCommands())
        register(VariableCommands())
    }

    /**
     * The pending intent goes into handlers and the request into request, matching the casts in
     * requestUpdates.
     */
    constructor(locationRequest: LocationRequest?, pendingIntent: PendingIntent?) {
        this.handlers = pendingIntent
        this.request = locationRequest
    }
}
