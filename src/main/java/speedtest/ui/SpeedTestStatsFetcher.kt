/*
 * Collects run statistics from the DAO, logging any exception and returning StatsData(0) instead.
 */
package speedtest.ui

import logging.ErrorLogger
import stats.StatsData

class SpeedTestStatsFetcher(private val repository: ServiceHelper) {
    fun fetch(): StatsData {
        return try {
            val totalRun = repository.speedTestDao.getCount()
            val lastRunId = repository.speedTestDao.getLastId()
            val maxRun = repository.speedTestDao.getMaxId()
            // E.g. max id 10 over 4 runs gives 2.5; zero runs gives 0 rather than a float division
            // by zero.
            val average = if (totalRun > 0) (maxRun * 1f / totalRun) else 0f
            StatsData(totalRun, lastRunId, average)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            StatsData(0)
        }
    }
}
