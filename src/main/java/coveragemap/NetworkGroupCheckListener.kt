/*
 * When the checked radio changes, reads the OperatorNetwork kept in that radio's tag, stores its
 * id in the shared filter settings, then asks the view model to apply the selection.
 */
package coveragemap

import android.widget.RadioGroup
import coverage.CoverageMapFilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

/**
 * The filter's operator radios: selects the checked operator's network.
 */
class NetworkGroupCheckListener(
    private val settings: CoverageMapFilterSettings,
    private val fragment: CoverageMapFragment
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // A cleared group (checkedId -1) or a radio whose tag is not an OperatorNetwork leaves the
        // selection as it was.
        val network = group.findViewById<android.view.View>(checkedId)?.tag as? OperatorNetwork ?: return
        settings.selectedNetworkId = network.networkId
        fragment.viewModel.applySelectedNetwork()
    }
}
