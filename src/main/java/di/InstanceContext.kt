/*
 * Holds the Koin container, the scope and a nullable ParametersHolder for one instance request.
 */
package di

import org.koin.core.Koin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class InstanceContext(
    val koin: Koin,
    val scope: Scope,
    val qualifier: ParametersHolder?
)
