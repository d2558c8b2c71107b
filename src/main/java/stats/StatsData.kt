package stats

/**
 * The header figures of the map tab: tests run, places, and the share of tests on cellular.
 */
data class StatsData(val tests: Long, val places: Long = 0, val cellShare: Float = 0f)
