/*
 * Suspending wrappers that move each SpeedTestDao read onto the IO dispatcher; pullStats runs the
 * stats fetcher there too, since its DAO calls block.
 */
package speedtest.ui

import app.storage.choice.SpeedTestDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import results.SpeedTestResult
import stats.StatsData

class ServiceHelper(val speedTestDao: SpeedTestDao) {

    suspend fun getWorstResult(): SpeedTestResult = withContext(Dispatchers.IO) {
        speedTestDao.worstSpeedTest
    }

    suspend fun getResultsSince(time: Long): List<SpeedTestResult> {
        return withContext(Dispatchers.IO) {
            speedTestDao.getResultsByTime(time)
        }
    }

    suspend fun getBestResult(): SpeedTestResult = withContext(Dispatchers.IO) {
        speedTestDao.bestSpeedTest
    }

    suspend fun pullStats(): StatsData = withContext(Dispatchers.IO) {
        // The fetcher reads speedTestDao back through this helper.
        SpeedTestStatsFetcher(this@ServiceHelper).fetch()
    }
}
