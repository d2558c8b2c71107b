/*
 * Lets Java code fetch objects from the global Koin container by Class. It converts the Class to a
 * KClass and passes on an optional qualifier and parameters.
 */
package koin.bridge

import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

object ServiceLocator {

    @JvmStatic
    @JvmOverloads
    fun <T> resolve(clazz: Class<out Any>, qualifier: Qualifier? = null, parametersFactory: (() -> ParametersHolder)? = null): T {
        val kotlinClass = clazz.kotlin
        // Throws IllegalStateException when called before the Koin application is started.
        val koin = GlobalContext.getOrNull() ?: error("KoinApplication has not been started")
        // The result is cast to T without a check, so a wrong T fails where the caller uses it.
        return koin.get(kotlinClass, qualifier, parametersFactory)
    }

    /**
     * Same as resolve with no qualifier or parameters.
     */
    @JvmStatic
    fun <T> get(clazz: Class<out Any>): T {
        return resolve(clazz)
    }
}
