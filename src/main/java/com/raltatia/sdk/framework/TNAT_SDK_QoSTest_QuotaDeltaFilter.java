/*
 * Gates dynamic QoS throughput tests with two independent checks. The delta filter passes when
 * enough time has gone by since the test's stored last run, with the minimum gap optionally scaled
 * by the app standby bucket. The quota filter estimates the bytes a test will put on the wire from
 * its download and upload sizes and compares them with a per-test quota over a rolling 30-day
 * window, charging them when asked. All state is kept through TNAT_SDK_QoSTEST_Preference under
 * the container's unique id; the window is rolled over first, then the check and charge run under
 * one lock.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

class TNAT_SDK_QoSTest_QuotaDeltaFilter {

    // Each packet of up to 1500 bytes is counted with 40 bytes of TCP/IP header.
    private final static int TCP_IP_HEADER_SIZE = 40;
    private final static int MAX_TCP_PAYLOAD_SIZE = 1500;
    /**
     * 30 days in milliseconds, 2,592,000,000. The long literal 1000l makes the last multiplication
     * long, since the product is larger than Integer.MAX_VALUE.
     */
    private final static long QUOTA_INTERVAL_IN_MILLIS = 30 * 24 * 60 * 60 * 1000l;

    /**
     * Lock that makes reading the remaining quota and adding the charge one step, so two callers
     * cannot both pass against the same remaining bytes.
     */
    private static final Object canExecuteOperationObject = new Object();


    private static boolean adjustMonthlyQuotaForThroughputTest(final Context ctx,
                                                          long downloadSize, long uploadSize,
                                                          TTQoSDynamicTestContainer container,
                                                          final boolean _do) {
        // Runs first so that an expired window is reset to zero used bytes before the check; its
        // boolean result is not needed here.
        hasSpecifiedPeriodofDaysElapsed(ctx, container);

        // Calculate approximate number of bytes transferred
        long approxTestDataInBytes = totalThroughputTestSize(downloadSize, uploadSize);
        return canExecuteOperation(ctx, approxTestDataInBytes, container, _do);
    }


    /**
     * Passes when the remaining quota is at least the estimate; with _do false it only checks.
     * Example: quota 10,000,000, used 9,000,000 and estimate 1,031,800 leave 1,000,000 <
     * 1,031,800, so it fails and nothing is charged.
     */
    private static boolean canExecuteOperation(final Context ctx,
                                               long numOfBytesConsumed,
                                               TTQoSDynamicTestContainer container,
                                               final boolean _do) {

        // only one thread at a time may check and adjust the quota
        synchronized (canExecuteOperationObject) {
            long quotaLeft = getQuotaLeft(ctx, container);
            if (quotaLeft >= numOfBytesConsumed) {
                if (_do) {
                    adjustQuota(ctx, numOfBytesConsumed, container.getUniqueId());
                }
                return true;
            }
            return false;
        }
    }


    /**
     * Read-modify-write of the used counter; it is only reached from inside the lock in
     * canExecuteOperation.
     */
    private static void adjustQuota(Context ctx, long adjust, String uniqueTestID) {
        long currentQuota = getMonthlyQuotaUsedForTestSize(ctx, uniqueTestID);
        currentQuota += adjust;
        TNAT_SDK_QoSTEST_Preference.setCurrentQuotaUsedForTest(ctx, uniqueTestID, currentQuota);
    }

    private static long getTotalMonthlyQuotaStartTime(Context ctx, TTQoSDynamicTestContainer container) {
        long currentTime = System.currentTimeMillis();
        // Passing now as the default makes a missing start time come back equal to now, which the
        // branch below treats as first use and stores.
        long quotaStartTime = TNAT_SDK_QoSTEST_Preference.getStartOFQuotaForTest(ctx, container.getUniqueId(), currentTime);

        if (quotaStartTime == currentTime) {
            TNAT_SDK_QoSTEST_Preference.setStartOFQuotaForTest(ctx, container.getUniqueId(), currentTime);
        } else {
            return quotaStartTime;
        }
        return currentTime;
    }

    private static long getLastTimeTestWasRan(Context ctx, String uniqueId, long defaultValue) {
        return TNAT_SDK_QoSTEST_Preference.getLastTestTimeForTest(ctx, uniqueId, defaultValue);
    }

    private static long getMonthlyQuotaUsedForTestSize(Context ctx, String uniqueId) {
        return TNAT_SDK_QoSTEST_Preference.getCurrentQuotaUsedForTest(ctx, uniqueId, 0L);
    }

    private static long getQuotaLeft(Context ctx,
                                     TTQoSDynamicTestContainer container) {
        // Can be negative when the stored usage exceeds the container's current quota, in which
        // case every check fails.
        return container.getMonthlyQuota() - getMonthlyQuotaUsedForTestSize(ctx, container.getUniqueId());
    }

    private static boolean hasSpecifiedPeriodofDaysElapsed(Context ctx, TTQoSDynamicTestContainer container) {
        long interval = QUOTA_INTERVAL_IN_MILLIS;

        long quotaStartTime = getTotalMonthlyQuotaStartTime(ctx, container);

        long timeSpan = System.currentTimeMillis() - quotaStartTime;

        // Example: a start stored 31 days ago gives a span over 2,592,000,000 ms, so the window
        // restarts now and used bytes go back to 0.
        if (timeSpan >= interval) {
            setTotalMonthlyQuotaStartTime(ctx, container.getUniqueId());
            resetQuota(ctx, container.getUniqueId());
            return true;
        }
        return false;
    }

    /**
     * Returns delta unchanged when the factor feature is off. Otherwise buckets at or below the
     * configured favourable bucket use the favourable factor and the rest use the unfavourable
     * one, and the product is truncated to long; for example, delta 3,600,000 with a factor of 1.5
     * gives 5,400,000.
     */
    public static long getMaxDelta(long delta, int latestStandByBucket) {

        if(!TNAT_INTERNAL_Globals.getConfiguration()
                .isAppStandByBucketDeltaFactorEnabled) {
            return delta;
        }

        final double adjustedDelta;

        if(latestStandByBucket <= TNAT_INTERNAL_Globals.getConfiguration().inclusiveFavourableAppStandByBucket) {

            adjustedDelta = delta * TNAT_INTERNAL_Globals
                    .getConfiguration().favourableAppStandbyBucketDeltaFactor;

        } else {
            adjustedDelta = delta * TNAT_INTERNAL_Globals
                    .getConfiguration().unfavourableAppStandbyBucketDeltaFactor;
        }

        return (long) adjustedDelta;
    }

    public static boolean passesDeltaFilter(Context ctx, long currentTime,
                                     TTQoSDynamicTestContainer container,
                                     int latestStandByBucket) {

        long maxDelta = getMaxDelta(container.getMinThroughputTestDelta(), latestStandByBucket);

        long lastTimeTestWasRan =
                getLastTimeTestWasRan(ctx, container.getUniqueId(), 0L);

        // A test that has never run reads as 0, so the difference is the full current time and it
        // passes; a gap exactly equal to maxDelta also passes.
        return currentTime - lastTimeTestWasRan >= maxDelta;
    }

    public static boolean passesQuotaFilter(Context ctx,
                                     TTQoSDynamicTestContainer container,
                                     boolean _do) {

        // A quota of 0 means no limit: the test passes and nothing is estimated or charged.
        if(container.getMonthlyQuota() == 0L){
            return true;
        }

        TTQoSTestObject processed = new TTQoSTestObject(container.getThroughputTestSize());
        long download = processed.getBytes2Download();
        long upload = processed.getUploadBytes2Send();
        return adjustMonthlyQuotaForThroughputTest(ctx,
                download,
                upload,
                container,
                _do);
    }

    private static void resetQuota(Context ctx, String uniqueID) {
        TNAT_SDK_QoSTEST_Preference.setCurrentQuotaUsedForTest(ctx, uniqueID, 0L);
    }

    private static void setTotalMonthlyQuotaStartTime(Context ctx, String uniqueID) {
        TNAT_SDK_QoSTEST_Preference.setStartOFQuotaForTest(ctx, uniqueID, System.currentTimeMillis());
    }

    private static long totalThroughputTestSize(long downloadBytes, long uploadBytes){
        return roughNetworkFileSizeInBytesGiven(downloadBytes)
                + roughNetworkFileSizeInBytesGiven(uploadBytes);
    }

    /**
     * Estimates wire bytes as a packet count times payload plus 40 header bytes. The count is the
     * whole payloads, plus one more, plus one for connection setup and two for acknowledgements.
     */
    private static long roughNetworkFileSizeInBytesGiven(long fileSizeInBytes) {
        // Zero must return early: otherwise the small-file branch would set the divisor to 0 and
        // the division would throw ArithmeticException.
        if (fileSizeInBytes == 0)
            return fileSizeInBytes;

        // 1500 maximum transmittable packet size, 40 bytes IP Header size
        long maxTCPPayloadSize = MAX_TCP_PAYLOAD_SIZE;
        long numOfFilePackets;
        long initialisationConnectionPackets = 1L;

        //below ACK packet loss
        long optimisticackTransferPackets = 2L;

        if (fileSizeInBytes <= maxTCPPayloadSize) {
            // a file no larger than one packet is sent in packets of its own size
            maxTCPPayloadSize = fileSizeInBytes;
        }

        // number of file packets if size is divisible by max transm. packet size
        numOfFilePackets = fileSizeInBytes / maxTCPPayloadSize + 1
                + initialisationConnectionPackets
                + optimisticackTransferPackets;

        // Example: 1,000,000 bytes gives 666 + 1 + 1 + 2 = 670 packets times 1,540 = 1,031,800;
        // 500 bytes gives 1 + 1 + 1 + 2 = 5 packets times 540 = 2,700.
        return numOfFilePackets * (maxTCPPayloadSize + TCP_IP_HEADER_SIZE);
    }
}
