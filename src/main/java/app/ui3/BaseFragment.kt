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
abstract class BaseFragment<VM : BaseViewModel<VS, VA>, VS : CoverageMapUiStateUpdate, VA : CoverageMapEvent> :
    Fragment() {

    abstract fun getViewModel(): VM
    abstract fun getLayoutId(): Int
    abstract fun renderState(viewState: VS)
    abstract fun handleAction(action: VA)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are tied to viewLifecycleOwner, so they detach when the view is destroyed and
        // are registered again on recreation.
        getViewModel().viewStates.observe(viewLifecycleOwner, Observer {
            it?.run { renderState(this) }
        })

        getViewModel().actionStates.observe(viewLifecycleOwner, Observer {
            it?.run { handleAction(this) }
        })
        // init runs after both observers are attached, so states sent during init reach
        // renderState.
        getViewModel().init(requireContext())
    }

    override fun onDestroyView() {
        // reset runs before super.onDestroyView while the view model is still reachable.
        getViewModel().reset()
        super.onDestroyView()
    }

}
