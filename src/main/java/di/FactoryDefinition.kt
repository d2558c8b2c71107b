package di

import we.BeanDefinition

/**
 * Builds a new instance on every request, with no caching.
 */
internal class FactoryDefinition<T>(beanDefinition: BeanDefinition<T>) : InstanceFactory<T>(beanDefinition) {

    override fun b(context: InstanceContext): T {
        return a(context)
    }
}
