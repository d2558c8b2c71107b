package app.connectivity

/**
 * A connectivity assistant rule from the config: the conditions on earlier job results (all of
 * [andConditions], any of [orConditions]) and the [result] it gives when they hold.
 */
data class Recipe(
    val andConditions: List<RecipeCondition>,
    val orConditions: List<RecipeCondition>,
    val result: ConnectivityAssistantResult
)

/**
 * One condition of a [Recipe]: the job type and result field it reads, as "JOB_TYPE.field", and
 * how that field compares ([operator]: "==", "!=", ">", ">=", "<", "<=") with [value].
 */
data class RecipeCondition(val path: String, val operator: String, val value: String)
