package app.taskconfig

import app.config.CrossTaskDelayConfig
import app.crash.CrashReporter
import org.json.JSONObject
import util.toStringList

/**
 * Reads the shared task settings of a configuration; [crossTaskDelayMapper] reads one entry of
 * "cross_task_delays".
 */
class TaskConfigMapper(val crashReporter: CrashReporter) {

    val crossTaskDelayMapper = CrossTaskDelayMapper()

    /** One cross-task delay: the delay, the triggers that start it and the group it keeps apart. */
    class CrossTaskDelayMapper {
        // A missing delay reads as 0 and a missing group as an empty string. The mapper keeps no
        // state, so one instance serves every entry.
        fun map(json: JSONObject): CrossTaskDelayConfig = CrossTaskDelayConfig(
            json.optLong("delay_in_millis", 0L),
            toStringList(json.optJSONArray("triggers")),
            json.optString("group", "")
        )
    }
}
