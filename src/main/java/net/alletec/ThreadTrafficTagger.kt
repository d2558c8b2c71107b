/*
 * Saves a thread's traffic statistics tag and later restores it, but only when deviceSdk reports
 * Oreo or later.
 */
package net.alletec

import android.annotation.SuppressLint
import android.net.TrafficStats
import app.device2.DeviceSdk

class ThreadTrafficTagger(val deviceSdk: DeviceSdk) {

    /**
     * Keyed by thread id. Both methods lock on this map.
     */
    var threadTags = HashMap<Long, Int>()

    // Remembers a stats tag for the thread; untagThread applies it again
    @SuppressLint("NewApi")
    fun tagThread(thread: Thread) {
        // The tag read here belongs to the calling thread, while the parameter only supplies the
        // key. A second call for the same id overwrites the earlier tag.
        if (deviceSdk.isOreoOrLater) {
            synchronized(threadTags) {
                val tag = TrafficStats.getThreadStatsTag()
                threadTags.put(thread.id, tag)
            }
        }
    }

    fun untagThread(thread: Thread) {
        if (deviceSdk.isOreoOrLater) {
            synchronized(threadTags) {
                val threadId = thread.id
                // The saved tag is set on the calling thread and the entry is removed. A thread
                // with no saved tag is left untouched.
                threadTags[threadId]?.let { tag ->
                    TrafficStats.setThreadStatsTag(tag)
                    threadTags.remove(threadId)
                }
            }
        }
    }
}
