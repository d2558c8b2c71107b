/*
 * Describes a delay shared across tasks; defaults give zero delay, no triggers and an empty group.
 */
package app.config

data class CrossTaskDelayConfig(
    val delayInMillis: Long = 0L,
    val triggers: List<String> = listOf(),
    val group: String = ""
)
