package mappers

import job.JobResult
import scheduler.converters.ResultMapperFactory

/** A job result's fields by their JSON names, as the result is stored and sent. */
class JobResultMapper {
    fun toMap(result: JobResult): Map<String, Any?> {
        val json = org.json.JSONObject(ResultMapperFactory().reverse(result).json)
        // Keys keep their JSON names; a JSON null stays JSONObject.NULL rather than null.
        return json.keys().asSequence().associateWith { json.opt(it) }
    }
}
