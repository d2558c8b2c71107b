/*
 * Koin instance factory that calls `create` on every `get`, so it keeps nothing, always reports
 * not created and has nothing to drop.
 */
package di

import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.InstanceFactory
import org.koin.core.scope.Scope

internal class FactoryDefinition<T>(beanDefinition: BeanDefinition<T>) : InstanceFactory<T>(beanDefinition) {

    override fun get(context: InstanceContext): T {
        return create(context)
    }

    override fun isCreated(context: InstanceContext?): Boolean = false

    override fun drop(scope: Scope?) {}

    override fun dropAll() {}
}
