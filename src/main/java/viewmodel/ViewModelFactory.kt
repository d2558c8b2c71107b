/*
 * Builds view models by resolving them from a Koin scope, passing a SavedStateHandle as a
 * parameter when the view model's first constructor takes one. The handle is made from
 * CreationExtras, so only the two-argument create works and the one-argument create always throws.
 */
package viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

@PublishedApi
internal class ViewModelFactory<VM : ViewModel> internal constructor(
  private val kClass: KClass<VM>,
  private val scope: Scope,
  private val defaultArgs: Qualifier?,
  private val initializer: (() -> ParametersHolder)?
) : ViewModelProvider.Factory {
  // True when the first constructor of the view model class takes a SavedStateHandle
  private val takesHandle = kClass.java.constructors[0].parameterTypes.any {
    // Computed once when the factory is built, not on each create call.
    it == SavedStateHandle::class.java
  }

  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // No CreationExtras are available here, so no SavedStateHandle could be made.
    throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
  }

  override fun <T : ViewModel> create(
    modelClass: Class<T>,
    extras: CreationExtras
  ): T {
    return scope.get(
      parameters = when (takesHandle) {
        true -> {
          val handle = extras.createSavedStateHandle()
          // With an initializer, the handle is appended to the parameters that the initializer
          // returns. Without one, the handle becomes the only parameter. Either lambda runs later,
          // inside scope.get.
          initializer?.let { ext ->
            { ext().add(handle) }
          } ?: { ParametersHolder(mutableListOf<Any?>(handle)) }
        }

        // No handle is needed, so the initializer is passed on unchanged, null included.
        false -> initializer
      },
      clazz = kClass,
      qualifier = defaultArgs
    )
  }
}
