package app.tests

import app.measurement.TestSize

/**
 * Test settings of the built-in config: the throughput test size and the ICMP hosts to pick from
 * (none: the config's single host is used).
 */
object TestDefaults {
    @JvmField
    val DEFAULT_TEST_SIZE = TestSize.MEDIUM_TEST

    /**
     * Empty, so no host is picked from a list.
     */
    @JvmField
    val ICMP_TEST_SERVERS: List<String> = emptyList()
}
