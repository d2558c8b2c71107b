/*
 * Koin instance factory that keeps one instance. `get` builds it on first use under a lock on this
 * factory, and later calls return the stored value. `drop` clears it, so the next `get` builds a
 * new one.
 */
package di

import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.InstanceFactory
import org.koin.core.scope.Scope

internal class SingleInstanceFactory<T>(beanDefinition: BeanDefinition<T>) : InstanceFactory<T>(beanDefinition) {

    private var instance: T? = null

    override fun create(context: InstanceContext): T {
        // If an instance is already stored it is returned, and the superclass is not asked to
        // build another.
        return instance ?: super.create(context)
    }

    override fun get(context: InstanceContext): T {
        val initializer = {
            if (instance == null) {
                instance = create(context)
            }
        }

        // Holding the lock makes the null check and the creation one step, so callers arriving at
        // the same time build only one instance.
        synchronized(this) {
            initializer()
        }
        return instance ?: throw java.lang.IllegalStateException("Single instance created couldn't return value")
    }

    override fun isCreated(context: InstanceContext?): Boolean = instance != null

    override fun drop(scope: Scope?) {
        instance = null
    }

    override fun dropAll() {
        drop()
    }
}
