package app.ui3

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * This is the base class for all the view model classes in the application. it provides common states and actions to the view model.
 * These states and actions will be updated by the sub classes accordingly.
 */
abstract class BaseViewModel<VS : CoverageMapUiStateUpdate, AS : CoverageMapEvent> : ViewModel() {
    val viewStates: MutableLiveData<VS> = MutableLiveData()
    val actionStates = MutableLiveData<AS>()

    fun sendState(viewState: VS) {
        // Setting value is synchronous and must happen on the main thread.
        viewStates.value = viewState
    }

    fun sendAction(actionState: AS) {
        // postValue may be called from any thread; several posts before delivery keep only the
        // last action.
        actionStates.postValue(actionState)
    }

    abstract fun reset()

    abstract fun init(context: Context)
}
