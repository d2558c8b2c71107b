package app.di2

import app.errors.KoinAlreadyStartedException
import org.koin.core.Koin
import org.koin.core.KoinApplication

object KoinStarter {
    var koin: Koin? = null

    fun startKoin(koinApplication: KoinApplication) {
        // The lock makes the check and the set atomic, so only one concurrent start succeeds.
        synchronized(this) {
            if (koin != null) throw KoinAlreadyStartedException()
            koin = koinApplication.a
            koinApplication.a()
        }
    }
}
