package app.connectivity

/**
 * A connectivity assistant rule from the config: the conditions on earlier job results (all of
 * [andConditions], any of [orConditions]) and the [result] code it gives when they hold.
 */
data class Recipe(
    val andConditions: List<RecipeCondition>,
    val orConditions: List<RecipeCondition>,
    val result: Int
)

/** One condition of a [Recipe]: the job type and result field it reads, as "JOB_TYPE.field". */
data class RecipeCondition(val path: String)
