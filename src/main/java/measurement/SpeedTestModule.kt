package measurement

import datacollection.DataCollectionService
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin definitions of the app's dependency graph. Measurement: the speed test, the data-collection engine and its repositories.
 */
object SpeedTestModule {

    @JvmStatic
    fun create(): Module = module {
        single { DataCollectionService(androidContext()) }
    }
}
