package files

import java.io.File

/** Reads single values the kernel exposes as files (e.g. under /sys). */
object SysFiles {
    /** The file's first line, trimmed; null when it cannot be read. */
    @JvmStatic
    fun readValue(path: String): String? = try {
        // An empty file gives null, and so does any failure to read, such as missing permission.
        File(path).bufferedReader().use { it.readLine()?.trim() }
    } catch (e: Exception) {
        null
    }
}
