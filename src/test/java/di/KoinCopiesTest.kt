/*
 * Exercises SingleInstanceFactory against a bare Koin application, and the one-start rule of
 * KoinStarter, whose shared koin field the start test clears before and after.
 */
package di

import app.di2.KoinStarter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.error.KoinAppAlreadyStartedException
import org.koin.core.instance.InstanceContext
import org.koin.dsl.koinApplication

/** Rules of the Koin copies: a single is built once and kept until dropped; KoinStarter starts once. */
class KoinCopiesTest {

    @OptIn(KoinInternalApi::class)
    @Test
    fun singleIsBuiltOnceAndBuiltAgainAfterDrop() {
        val koin = koinApplication { }.koin
        val rootScope = koin.scopeRegistry.rootScope
        var built = 0
        // The builder lambda counts its calls in built, so the test can tell a kept instance
        // (count stays 1) from a rebuilt one (count 2).
        val definition = BeanDefinition<Any>(rootScope.scopeQualifier, Any::class, null, { built++; Any() }, Kind.Singleton)
        val factory = SingleInstanceFactory(definition)
        val context = InstanceContext(koin.logger, rootScope)

        val first = factory.get(context)
        assertSame(first, factory.get(context))
        assertEquals(1, built)
        factory.drop()
        assertNotSame(first, factory.get(context))
        assertEquals(2, built)
    }

    @Test
    fun secondStartIsRefusedAndTheFirstKoinKept() {
        val first = koinApplication { }
        // KoinStarter.koin is shared state; clearing it first makes startKoin see no earlier
        // start, and clearing it at the end leaves it free for later tests.
        KoinStarter.koin = null
        KoinStarter.startKoin(first)
        assertThrows(KoinAppAlreadyStartedException::class.java) { KoinStarter.startKoin(koinApplication { }) }
        assertSame(first.koin, KoinStarter.koin)
        KoinStarter.koin = null
    }
}
