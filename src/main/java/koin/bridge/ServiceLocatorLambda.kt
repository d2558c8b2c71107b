/*
 * Wraps a Koin lookup of ResultSource in a function object, so each call resolves it again with
 * the stored qualifier and parameters factory.
 */
package koin.bridge

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import speedtest2.ResultSource

class ServiceLocatorLambda(val qualifier: Qualifier?, val parametersFactory: (() -> ParametersHolder)?) : () -> Any? {

    val serviceClass = ResultSource::class.java

    override fun invoke(): Any {
        return ServiceLocator.resolve(serviceClass, qualifier, parametersFactory)
    }
}
