package coveragemap

import android.widget.CompoundButton
import app.coveragemap.CoverageMapUiStateUpdate
import coverage.CoverageMapFilterSettings

/**
 * The filter's 4G box: switches 4G coverage on or off; at least one network type stays on.
 */
class ThreeGCheckListener(
    private val settings: CoverageMapFilterSettings,
    private val fragment: CoverageMapFragment
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Saved first so the check below sees the new value.
        settings.is4gSelected = isChecked
        // At least one network type must stay on; unchecking the last one is undone.
        if (!settings.is2g3gSelected && !settings.is4gSelected && !settings.is5gSelected) {
            fragment.viewModel.sendState(CoverageMapUiStateUpdate.ShowIdle)
            // Setting the box back to checked calls this listener again with true, which then
            // applies the selection.
            settings.is4gSelected = true
            button.isChecked = true
            return
        }
        fragment.viewModel.applySelectedNetwork()
    }
}
