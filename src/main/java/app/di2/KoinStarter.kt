/*
 * Starts one Koin application at most once, with the check and the assignment done under a lock on
 * this object.
 */
package app.di2

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.error.KoinAppAlreadyStartedException

object KoinStarter {
    var koin: Koin? = null

    fun startKoin(koinApplication: KoinApplication) {
        synchronized(this) {
            if (koin != null) throw KoinAppAlreadyStartedException("A Koin Application has already been started")
            // koin is set before eager creation, so if that creation throws, koin stays set and
            // later starts still throw.
            koin = koinApplication.koin
            koinApplication.createEagerInstances()
        }
    }
}
