package koin.bridge

import bf.Params
import cf.Qualifier
import jd.Service

class ServiceLocatorLambda(val qualifier: Qualifier?, val parametersFactory: (() -> Params)?) : () -> Any? {

    val serviceClass = Service::class.java

    override fun invoke(): Any {
        // Resolves on every call, so each invocation goes through Koin and builds fresh parameters
        // from the factory.
        return ServiceLocator.resolve(serviceClass, qualifier, parametersFactory)
    }
}
