package di

import we.BeanDefinition

internal class SingleInstanceFactory<T>(beanDefinition: BeanDefinition<T>) : InstanceFactory<T>(beanDefinition) {

    private var instance: T? = null

    /**
     * Returns the cached instance once set, so later calls skip creation.
     */
    override fun a(context: InstanceContext): T {
        return instance ?: super.a(context)
    }

    override fun b(context: InstanceContext): T {
        val initializer = {
            if (instance == null) {
                instance = a(context)
            }
        }

        // The lock makes concurrent first requests create only one instance.
        synchronized(this) {
            initializer()
        }
        // Throws only if creation left the instance null.
        return instance ?: throw java.lang.IllegalStateException("Single instance created couldn't return value")
    }
}
