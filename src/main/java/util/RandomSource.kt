package util

import java.security.SecureRandom
import java.util.Random

/** The app's shared source of random numbers (ids, random host choice). */
object RandomSource {
    /**
     * SecureRandom is thread-safe, so one instance serves all callers.
     */
    @JvmField
    val random: Random = SecureRandom()
}
