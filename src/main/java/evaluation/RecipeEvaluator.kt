package evaluation

import app.connectivity.RecipeCondition
import mappers.JobResultMapper

/** Evaluates connectivity assistant recipe conditions over job results read through [resultMapper]. */
class RecipeEvaluator(val resultMapper: JobResultMapper) {
    companion object {
        /** Whether [value] (a result field; null when the result lacks it) meets [condition]. */
        fun matches(condition: RecipeCondition, value: Any?): Boolean {
            // A missing field never matches, not even for "!=".
            if (value == null) return false
            val actual = value.toString().toDoubleOrNull()
            val expected = condition.value.toDoubleOrNull()
            // Numbers are compared only when both sides parse, so "10" > "9"; otherwise the text
            // is compared, and "10" < "9".
            val order = if (actual != null && expected != null) actual.compareTo(expected) else value.toString().compareTo(condition.value)
            // An unknown operator never matches.
            return when (condition.operator) {
                "==" -> order == 0
                "!=" -> order != 0
                ">" -> order > 0
                ">=" -> order >= 0
                "<" -> order < 0
                "<=" -> order <= 0
                else -> false
            }
        }
    }
}
