package fiveg

import android.content.Context
import fiveg.tracking.FiveGFieldExtractors
import app.device2.DeviceSdk

/**
 * Holds two dependencies; depending on the constructor used it serves as a provider
 * or as a listener that unregisters a pending completion source.
 */
class FiveGInfoProvider : a2.b_2, h5.e_2 {
    /**
     * Which types these hold depends on the constructor used, so each override casts to the types
     * of one constructor.
     */
    val first: Any
    val second: Any

    constructor(fiveGFieldExtractors: FiveGFieldExtractors, deviceSdk: DeviceSdk) {
        first = fiveGFieldExtractors
        second = deviceSdk
    }

    constructor(source: a2.c_2, trigger: StateTriggerSource) {
        first = source
        second = trigger
    }

    constructor(owner: k4.u_2, completionSource: h5.k_2) {
        // The fields are assigned in swapped order relative to the parameters; b() relies on this.
        second = owner
        first = completionSource
    }

    /**
     * Removes the stored completion source from the owner's collection when the task fires.
     */
    override fun b(task: h5.j_2) {
        (second as k4.u_2).b.remove(first as h5.k_2)
    }

    /**
     * Valid only for an instance whose two fields both hold tb.a_2 values; any other construction
     * throws ClassCastException here.
     */
    override fun get(): Any {
        val context = (first as tb.a_2).get() as Context
        val stateTrigger = (second as tb.a_2).get()
        return BatteryStateTriggerType(context, stateTrigger as AudioStateTriggerType)
    }
}
