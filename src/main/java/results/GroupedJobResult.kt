package results

import job.JobResult

/** A job result made of one result per measured item, one of which may be marked preferred. */
abstract class GroupedJobResult : JobResult() {
    abstract val subResults: List<SubResult>

    /** One item's result and whether it is the preferred one. */
    abstract class SubResult : JobResult() {
        // Null when no preferred flag was recorded for this item.
        abstract val details: Details?
    }

    class Details(val preferred: Boolean)
}
