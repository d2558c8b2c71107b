/*
 * Base fragment that inflates a layout chosen by the subclass and wires it to a BaseViewModel.
 * Once the view exists, it observes view states and actions, then calls init. When the view is
 * destroyed, it calls reset.
 */
package app.ui3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

/**
 * This is base class for all the fragment. it has generic ViewModel that acts like BaseViewModel for Fragment.
 */
abstract class BaseFragment<VS : CoverageMapUiStateUpdate, VA : CoverageMapEvent> : Fragment() {

    abstract val viewModel: BaseViewModel<VS, VA>
    abstract fun getLayoutId(): Int
    abstract fun renderState(viewState: VS)
    abstract fun handleViewAction(viewAction: VA)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Passing false for attachToRoot means the returned view is not added to the container
        // here, since the fragment framework attaches it.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed,
        // and null values are skipped.
        viewModel.viewStates.observe(viewLifecycleOwner, Observer {
            it?.run { renderState(this) }
        })

        viewModel.actionStates.observe(viewLifecycleOwner, Observer {
            it?.run { handleViewAction(this) }
        })
        viewModel.init(requireContext())
    }

    override fun onDestroyView() {
        viewModel.reset()
        super.onDestroyView()
    }

}
