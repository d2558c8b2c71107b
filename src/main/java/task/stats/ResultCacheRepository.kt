package task.stats

/**
 * The ids of the results the engine stored lately.
 */
interface ResultCacheRepository {
    val resultIds: ArrayList<Long>

    /**
     * Adds to the ids held until clear.
     */
    fun addResults(ids: ArrayList<Long>)

    fun clear()
}
