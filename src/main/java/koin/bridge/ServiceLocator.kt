package koin.bridge

import bf.Params
import cf.Qualifier
import df.DefaultQualifier
import ve.KoinHolder

object ServiceLocator {

    @JvmStatic
    @JvmOverloads
    fun <T> resolve(clazz: Class<out Any>, qualifier: Qualifier? = null, parametersFactory: (() -> Params)? = null): T {
        val kotlinClass = clazz.kotlin
        // Throws IllegalStateException when called before the Koin application is stored in the
        // holder.
        val deferred = KoinHolder.application ?: error("KoinApplication has not been started")
        @Suppress("UNCHECKED_CAST")
        return (deferred.qualifier as DefaultQualifier).scope.get(parametersFactory, kotlinClass, qualifier) as T
    }

    @JvmStatic
    fun <T> get(clazz: Class<out Any>): T {
        return resolve(clazz)
    }
}
