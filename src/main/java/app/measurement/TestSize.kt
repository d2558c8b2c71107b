package app.measurement

/**
 * Size of a throughput test: how many bytes a download reads and an upload writes, and the path the
 * download asks the test server for. [numberValue] is the number the config JSON stores.
 */
enum class TestSize(val numberValue: Int, val downloadByteCount: Int, val uploadByteCount: Int) {
    /**
     * numberValue is what the JSON stores, so every value must stay unique and unchanged. Lookup
     * goes by numberValue, not by order.
     */
    MICRO_TEST(0, 128 * KB, 64 * KB),
    SMALL_TEST(1, 512 * KB, 256 * KB),
    MEDIUM_TEST(2, MB, 512 * KB),
    MEDIUM_LARGE_TEST(3, 2 * MB, MB),
    THREE_ONE(4, 3 * MB, MB),
    LARGE_TEST(5, 5 * MB, 2 * MB),
    HUGE_TEST(6, 10 * MB, 5 * MB),
    CONTINUOUS_TEST(7, 50 * MB, 25 * MB),
    MASSIVE_TEST2010(8, 20 * MB, 10 * MB),
    MASSIVE_TEST3015(9, 30 * MB, 15 * MB),
    MASSIVE_TEST5025(10, 50 * MB, 25 * MB),
    MASSIVE_TEST205(11, 20 * MB, 5 * MB),
    MASSIVE_TEST305(12, 30 * MB, 5 * MB),
    MASSIVE_TEST505(13, 50 * MB, 5 * MB),
    MASSIVE_TEST3010(14, 30 * MB, 10 * MB),
    MASSIVE_TEST5010(15, 50 * MB, 10 * MB),
    NR_NSA_TEST_10_1(16, 10 * MB, MB),
    NR_NSA_TEST_20_1(17, 20 * MB, MB),
    NR_NSA_TEST_30_1(18, 30 * MB, MB),
    NR_NSA_TEST_50_1(19, 50 * MB, MB),
    CONTINUOUS_TEST_100_50(20, 100 * MB, 50 * MB),
    /**
     * 1000 MB is 1,048,576,000 bytes, which still fits in an Int. Above 2047 MB the product would
     * overflow.
     */
    CONTINUOUS_TEST_1000_50(21, 1000 * MB, 50 * MB),
    TWO_TWO(22, 2 * MB, 2 * MB),
    FIVE_TWO(23, 5 * MB, 2 * MB),
    TEN_TWO(24, 10 * MB, 2 * MB),
    FIVE_FIVE(25, 5 * MB, 5 * MB),
    TEN_TEN(26, 10 * MB, 10 * MB);

    /** Path appended to the config's download URL: the server sends that many bytes. */
    val downloadUrl: String
        get() = "/$downloadByteCount.bin"

    companion object {
        @JvmStatic
        fun getTestSizeFromInt(value: Int): TestSize =
            values().firstOrNull { it.numberValue == value }
                ?: throw IllegalArgumentException("Unknown test size $value")
    }
}

/**
 * Binary units: KB is 1024 bytes and MB is 1024 KB.
 */
private const val KB = 1024
private const val MB = 1024 * 1024
