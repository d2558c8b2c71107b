package viewmodel

import androidx.lifecycle.a0_2
import androidx.lifecycle.b0_2
import androidx.lifecycle.g0_2
import androidx.lifecycle.i0_2
import creation.CreationArgs
import extras.CreationExtras
import injection.Scope
import parameters.Params
import kotlin.reflect.KClass

/**
 * Only the first reflected constructor is inspected, so a view model with several constructors
 * must put the handle-taking one first.
 */
@PublishedApi
internal class ViewModelFactory<VM : g0_2> internal constructor(
  private val kClass: KClass<VM>,
  private val scope: Scope,
  private val defaultArgs: CreationArgs?,
  private val initializer: (() -> Params)?
) : i0_2.b_2 {
  // True when the first constructor of the view model class takes an a0_2
  private val takesHandle = kClass.java.constructors[0].parameterTypes.any {
    it == a0_2::class.java
  }

  /**
   * Creation without extras is always rejected, because the handle for the view model can only be
   * built from CreationExtras.
   */
  override fun <T : g0_2> a(modelClass: Class<T>): T {
    throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
  }

  override fun <T : g0_2> b(
    modelClass: Class<T>,
    extras: CreationExtras
  ): T {
    return scope.get(
      initializer = when (takesHandle) {
        true -> {
          // A fresh handle is built from the extras on every call, before the scope decides
          // whether it needs to create anything.
          val handle = b0_2.a(extras)
          // The handle is appended after any caller-supplied params, so it must be the view
          // model's last injected argument. Without an initializer it is the only param.
          initializer?.let { ext ->
            { ext().add(handle) }
          } ?: { Params(mutableListOf<Any?>(handle)) }
        }

        false -> initializer
      },
      clazz = kClass,
      creationArgs = defaultArgs
    )
  }
}
