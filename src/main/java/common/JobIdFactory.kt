package common

import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.random.Random

/**
 * Hands out the ids of job results: a random positive start, then counting up, so ids made in one
 * process never repeat.
 */
class JobIdFactory {
    /**
     * Halving keeps abs off Long.MIN_VALUE and leaves about 2^62 increments before overflow.
     */
    private val nextId = AtomicLong(abs(Random.nextLong() / 2))

    fun newId(): Long = nextId.incrementAndGet()
}
