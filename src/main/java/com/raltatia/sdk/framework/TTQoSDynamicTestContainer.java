/*
 * Immutable holder for one dynamic throughput test's settings: values are fixed in the constructor
 * and only read through getters.
 */
package com.raltatia.sdk.framework;

/**
 * One server-configured throughput test: its id, monthly byte quota (0 = unlimited), minimum
 * gap between runs (ms) and test size.
 */
class TTQoSDynamicTestContainer {
    private final String uniqueId;
    private final long monthlyQuota;
    private final long minThroughputTestDelta;
    private final TTQoSTestSize throughputTestSize;

    /**
     * No argument is checked: a null id or size, or negative quota and delta values, are stored
     * exactly as given.
     */
    public TTQoSDynamicTestContainer(String uniqueId, long monthlyQuota, long minThroughputTestDelta,
            TTQoSTestSize throughputTestSize) {
        this.uniqueId = uniqueId;
        this.monthlyQuota = monthlyQuota;
        this.minThroughputTestDelta = minThroughputTestDelta;
        this.throughputTestSize = throughputTestSize;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public long getMonthlyQuota() {
        return monthlyQuota;
    }

    public long getMinThroughputTestDelta() {
        return minThroughputTestDelta;
    }

    public TTQoSTestSize getThroughputTestSize() {
        return throughputTestSize;
    }
}
