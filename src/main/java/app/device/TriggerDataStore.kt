/*
 * Holds data keyed by a Long id: trigger type, name, label, latency results, accumulated job
 * results and a video host and IP pair. Each map has its own lock, so work on one kind of data
 * does not block another. removeAll clears an id from every map one lock at a time, so the removal
 * is not atomic across maps.
 */
package app.device

import job.JobResult
import app.latency.LatencyItem
import task.stats.SharedJobDataRepository

class TriggerDataStore : SharedJobDataRepository {
    private val latencyResults = HashMap<Long, List<LatencyItem>>()
    private val names = HashMap<Long, String>()
    private val labels = HashMap<Long, String>()
    private val triggerTypes = HashMap<Long, String>()
    private val jobResults = HashMap<Long, ArrayList<JobResult>>()
    private val videoHosts = HashMap<Long, Pair<String, String>>()

    override fun setTriggerType(triggerType: String, id: Long) {
        synchronized(triggerTypes) {
            triggerTypes[id] = triggerType
        }
    }

    override fun getTriggerType(id: Long): String {
        synchronized(triggerTypes) {
            // A missing id returns an empty string rather than null, unlike getName and getLabel.
            return triggerTypes[id] ?: ""
        }
    }

    override fun setLatencyResults(latencyResults: List<LatencyItem>, id: Long) {
        synchronized(this.latencyResults) {
            // Replaces any earlier list for the id without merging. The list reference is stored
            // as given.
            this.latencyResults[id] = latencyResults
        } // Replace existing latency results
    }

    override fun getLatencyResults(id: Long): List<LatencyItem>? {
        synchronized(latencyResults) {
            return latencyResults[id]
        }
    }

    override fun setName(name: String?, id: Long) {
        // Null or blank names are ignored, so an earlier name for the id is kept rather than
        // cleared. setLabel follows the same rule.
        if (name.isNullOrBlank()) return
        synchronized(names) {
            names[id] = name
        }
    }

    override fun getName(id: Long): String? {
        synchronized(names) {
            return names[id]
        }
    }

    override fun setLabel(label: String?, id: Long) {
        if (label.isNullOrBlank()) return
        synchronized(labels) {
            labels[id] = label
        }
    }

    override fun getLabel(id: Long): String? {
        synchronized(labels) {
            return labels[id]
        }
    }

    override fun addJobResult(id: Long, jobResult: JobResult) {
        synchronized(jobResults) {
            // The first result for an id creates the list, and later results are appended in call
            // order.
            val data = jobResults[id] ?: ArrayList()
            data.add(jobResult)
            jobResults[id] = data
        }
    }

    /** Host and address the video test of a run played from. */
    override fun putVideoHost(host: String, id: Long) {
        synchronized(videoHosts) {
            // Replaces only the host and keeps the IP already stored for this id. If there is no
            // IP yet, it becomes an empty string. putVideoIp does the same for the IP.
            videoHosts[id] = host to (videoHosts[id]?.second ?: "")
        }
    }

    override fun putVideoIp(ip: String, id: Long) {
        synchronized(videoHosts) {
            videoHosts[id] = (videoHosts[id]?.first ?: "") to ip
        }
    }

    override fun getJobResults(id: Long): List<JobResult>? {
        synchronized(jobResults) {
            // Returns a copy taken under the lock, so later additions do not show up in it.
            return jobResults[id]?.let { ArrayList(it) }
        }
    }

    override fun removeAll(id: Long) {
        synchronized(videoHosts) {
            videoHosts.remove(id)
        }
        synchronized(latencyResults) {
            latencyResults.remove(id)
        }
        synchronized(names) {
            names.remove(id)
        }
        synchronized(labels) {
            labels.remove(id)
        }
        synchronized(triggerTypes) {
            triggerTypes.remove(id)
        }
        synchronized(jobResults) {
            jobResults.remove(id)
        }
    }


}
