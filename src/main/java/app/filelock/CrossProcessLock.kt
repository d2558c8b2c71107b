/*
 * Serializes work on one named lock file across threads and, optionally, processes. Each instance
 * takes the in-process ReentrantLock registered for its file's absolute path, so all instances for
 * the same file share one lock, and lock can also take an exclusive FileChannel lock on the file.
 * Every lock call must be paired with unlock on the same instance.
 */
package app.filelock

import android.annotation.SuppressLint
import util.LogFileNames
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class CrossProcessLock(name: String, lockDir: File, private val shared: Boolean) {
    val lockFile = File(lockDir, LogFileNames.withSuffix(name, ".lck"))
    private var channel: FileChannel? = null
    @SuppressLint("SyntheticAccessor")
    private val threadLock: Lock

    init {
        val path = lockFile.absolutePath
        // The map is guarded by its own monitor, so two instances built at the same moment for one
        // path still get the same lock.
        threadLock = synchronized(LOCKS_BY_PATH) {
            var lock = LOCKS_BY_PATH[path]
            if (lock == null) {
                lock = ReentrantLock()
                LOCKS_BY_PATH[path] = lock
            }
            lock
        }
    }

    fun lock(fileLock: Boolean) {
        // The thread lock is taken first, so within this process only one thread at a time
        // requests the file lock.
        threadLock.lock()
        if (fileLock) {
            try {
                val parent = lockFile.parentFile
                if (parent != null) {
                    parent.mkdirs()
                }
                val fis = FileOutputStream(lockFile)
                val lockedChannel = fis.channel
                lockedChannel.lock() // Notice that this blocks until the lock is granted (per the JavaDoc).
                channel = lockedChannel
            } catch (e: IOException) {
                // On failure the method returns normally, holding only the thread lock, and unlock
                // still releases it.
                channel = null // Failed to grab the file lock.
            }

        }
    }

    fun unlock() {
        try {
             // Closing the channel releases its file lock; channel is null after a lock without
             // fileLock or after a failed file lock.
             channel?.close()

        } catch (e: IOException) {
            // Ignored.
        }

        threadLock.unlock()
    }

    companion object {

        private val LOCKS_BY_PATH = HashMap<String, Lock>()
    }
}
