package app.callbacks

import androidx.lifecycle.Observer
import c4.ListenerSet
import uc.BaseFragment
import uc.CoverageMapUiStateUpdate

class StateObserver(val target: Any) : Observer<Any>, ListenerSet.Event<Any> {

    /**
     * Assumes the target is a fragment and every emitted value is a coverage map update; anything
     * else throws ClassCastException.
     */
    override fun onChanged(value: Any) {
        (target as BaseFragment).render(value as CoverageMapUiStateUpdate)
    }

    override fun invoke(listener: Any) {
        target as com.google.android.exoplayer2.r_2
        (listener as com.google.android.exoplayer2.x_2.b_2).S(target)
    }

}
