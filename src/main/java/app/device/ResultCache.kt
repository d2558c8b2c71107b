/*
 * Keeps the ids of the most recent results, each stamped with the time it was added, capped at 10
 * entries. addResults stamps a batch with one clock read per id and then trims the oldest.
 * resultIds returns a new list of ids in insertion order.
 */
package app.device

import task.stats.DateTimeRepository
import task.stats.ResultCacheRepository

class ResultCache(val dateTimeRepository: DateTimeRepository) : ResultCacheRepository {

    private val results = ArrayList<ResultData>()

    data class ResultData(val id: Long, val insertedAt: Long)

    override fun clear() {
        synchronized(results) {
            results.clear()
        }
    }

    override val resultIds: ArrayList<Long>
        get() {
            return ArrayList(results.map { it.id })
        }

    override fun addResults(ids: ArrayList<Long>) {
        synchronized(results) {
            val data = ArrayList<ResultData>(ids.size)
            ids.forEach {
                data.add(ResultData(it, dateTimeRepository.currentTimeMillis()))
            }
            "Adding to sent results - $data"
            // Duplicate ids are not merged, and each copy takes one of the 10 slots.
            results.addAll(data)
            limitResults()
        }
    }


    // keep only the 10 most recent results
    private fun limitResults() {
        synchronized(results) {
            if (results.size > 10) {
                // For example, 13 entries drop the first 3 and keep the 10 added last.
                val trimmedResults = results.drop(results.size - 10)
                results.clear()
                results.addAll(trimmedResults)
            }
        }
    }
}
