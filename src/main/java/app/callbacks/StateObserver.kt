/*
 * Acts as a LiveData observer that renders each coverage map state on a fragment, and as a player
 * listener event that reports media metadata. Target is the fragment in the first use and the
 * MediaMetadata in the second.
 */
package app.callbacks

import androidx.lifecycle.Observer
import app.ui3.BaseFragment
import app.ui3.CoverageMapUiStateUpdate
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.ListenerSet

class StateObserver(val target: Any) : Observer<Any>, ListenerSet.Event<Any> {

    override fun onChanged(value: Any) {
        // A value that is not a CoverageMapUiStateUpdate throws ClassCastException.
        @Suppress("UNCHECKED_CAST")
        (target as BaseFragment<CoverageMapUiStateUpdate, *>).renderState(value as CoverageMapUiStateUpdate)
    }

    override fun invoke(listener: Any) {
        target as MediaMetadata
        (listener as Player.Listener).onMediaMetadataChanged(target)
    }

}
