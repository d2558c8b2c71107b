package util

/**
 * Joins the values a result stores as one comma-separated field (host and IP, sample series).
 */
object StringUtils {
    /**
     * Nulls become the text "null"; no spaces around commas.
     */
    @JvmStatic
    fun join(values: Array<out Any?>): String = values.joinToString(",")

    @JvmStatic
    fun join(values: List<Long>): String = values.joinToString(",")
}
