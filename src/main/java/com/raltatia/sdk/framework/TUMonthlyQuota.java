/*
 * Estimates the network bytes a test set will use and checks them against monthly allowances kept
 * as decimal strings in TUConfiguration preferences. Each public entry point first rolls the
 * period over through hasSpecifiedPeriodofDaysElapsed. It then sums rough packet-size estimates
 * (payload plus IPv4, UDP, ICMP or TCP header bytes) and passes the total to canExecuteOperation.
 * Under one shared lock, canExecuteOperation compares that total with allowance minus usage and,
 * when asked, adds it to the usage counter. Usage counters and period start times live only in
 * preference keys, not in fields.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

class TUMonthlyQuota {

	/*
	 * As a rough estimate of 'worst case' hardcode in how many bytes on top of the Tset must be
	 * added to ensure we stay within quota values. IPV4.
	 */
	private static final int IPV4_HEADER_SIZE = 20;
	/**
	 * Per-packet header sizes added to each payload in the estimates below; the 20-byte TCP header
	 * is also added per segment in roughNetworkFileSizeInBytesGiven.
	 */
	private static final int ICMP_HEADER = 8;
	private static final int UDP_HEADER = 8;
	private static final int TCP_HEADER = 20;

	/**
	 * Upper bound on the payload counted per TCP segment when a test file is split into segments.
	 */
	private static final int MAX_TCP_PAYLOAD_SIZE = 1500;

	/**
	 * Monitor that makes the remaining-quota check and the usage increment in canExecuteOperation
	 * one step, so two callers cannot both pass against the same remaining bytes.
	 */
	private static final Object canExecuteOperationObject = new Object();
	/**
	 * Period length compared against the stored start time; it is public and non-final, so any
	 * assignment changes when every counter next rolls over.
	 */
	public static long numberOfMillisecondsQuota = 2592000000L; // 30 days

	public static boolean adjustMonthlyQuotaForSRTest(final Context applicationContext, final int numberOfTestsPerSession, final int samplePayloadSize,
																										final boolean run_ICMPTest, final int numberOfPingsPerAddress, final int dnsPacketSize,
																										final boolean run_TracerouteTest, final int numberOfProbes,
																										final int maxTTLTraceroute, final boolean useCellularQuota) {

		// Selects which usage counter is read and charged: the cellular key or the Wi-Fi key,
		// paired with the matching allowance from the global configuration.
		String quotaTag = useCellularQuota ? "CurrentMonthlyCellUsage" : "w_limit_0";
		TNAT_SDK_ConfigurationContainer configuration = TNAT_INTERNAL_Globals.getConfiguration();
		long quotaAllowance = useCellularQuota ? configuration.monthlyCellularQuota : configuration.monthlyWifiQuota;
		// The cellular and Wi-Fi paths both use this one start-time key, and resetQuota zeroes
		// both their counters when it rolls over.
		String monthlyQuotaTime = "MonthlyCellQuotaStartTime";
		// Runs before the quota check so an expired period is reset first; its boolean result is
		// not used here.
		hasSpecifiedPeriodofDaysElapsed(applicationContext, monthlyQuotaTime);
		long icmpTestSize = 0;
		if(run_ICMPTest) {
			// The ping count and DNS packet size fill the count and payload parameters of the ICMP
			// estimate.
			icmpTestSize = getRoughICMPTestSize(numberOfPingsPerAddress, dnsPacketSize);
		}
		long traceRouteRealTestSize = 0;
		// Traceroute traffic is counted only when the ICMP test is also enabled; with ICMP off it
		// adds nothing even if traceroute is requested.
		if(run_ICMPTest && run_TracerouteTest){
			traceRouteRealTestSize = getRoughTracerouteTestSize(numberOfProbes, dnsPacketSize, maxTTLTraceroute);
		}
		// Always reserves the estimate (adjustQuota is true), so a true result means the bytes
		// were already charged to the counter.
		return canExecuteOperation(applicationContext, roughResponseTestSize(numberOfTestsPerSession, samplePayloadSize) + icmpTestSize + traceRouteRealTestSize, true, quotaAllowance, quotaTag);
	}

	public static boolean adjustMonthlyQuotaForThroughputTest(Context applicationContext,
			final int numberOfTestsPerSession, final int samplePayloadSize,
			long downloadestFileSize, long uploadTestFileSize,
			final boolean run_ICMPTest, final int numberOfPingsPerAddress, final int dnsPacketSize,
			final boolean run_TracerouteTest, final int numberOfProbes,
			final int maxTTLTraceroute, boolean updateQuota, boolean useCellularQuota) {

		String quotaTag = useCellularQuota ? "CurrentMonthlyCellUsage" : "w_limit_0";
		TNAT_SDK_ConfigurationContainer configuration = TNAT_INTERNAL_Globals.getConfiguration();
		long quotaAllowance = useCellularQuota ? configuration.monthlyCellularQuota : configuration.monthlyWifiQuota;
		String monthlyQuotaTime = "MonthlyCellQuotaStartTime";

		hasSpecifiedPeriodofDaysElapsed(applicationContext, monthlyQuotaTime);

		// With updateQuota false this is only a check and the counter is left unchanged.
		return canExecuteOperation(applicationContext, getTotalExpectedNetworkTraffic(numberOfTestsPerSession, samplePayloadSize, downloadestFileSize,
				uploadTestFileSize, run_ICMPTest, numberOfPingsPerAddress, dnsPacketSize, run_TracerouteTest,
				numberOfProbes, maxTTLTraceroute), updateQuota, quotaAllowance, quotaTag);
	}

	/**
	 * Read-modify-write on the stored counter; it is only called from canExecuteOperation while
	 * that lock is held.
	 */
	private static void adjustQuota(final Context applicationContext, final long amountToAdd, final String quotaTag) {
		long updatedQuotaValue = getMonthlyQuotaUsed(applicationContext, quotaTag) + amountToAdd;
		TUConfiguration.setValueFromPreferenceKey(applicationContext, quotaTag, String.valueOf(updatedQuotaValue));
	}

	public static boolean adjustVideoMonthlyQuota(final Context applicationContext, long totalAmountOfBytesTransferred,
			final long videoMaxMonthlyQuota, final String quotaTag, final boolean updateQuota) {
		final String CurrentMonthlyCellUsageVideoStartTime = "MonthlyCellQuotaVidStartTime";

		// Uses the separate video start-time key, whose rollover zeroes the video counters instead
		// of the cellular and Wi-Fi ones.
		hasSpecifiedPeriodofDaysElapsed(applicationContext, CurrentMonthlyCellUsageVideoStartTime);

		return canExecuteOperation(applicationContext, totalAmountOfBytesTransferred, updateQuota,
				videoMaxMonthlyQuota, quotaTag);
	}

	/**
	 * Returns true when the estimate fits in the remaining allowance. Example: allowance 1000,
	 * used 900 and estimate 100 give remaining 100 >= 100, so it passes and, with adjustQuota
	 * true, used becomes 1000; a following estimate of 1 then fails.
	 */
	private static boolean canExecuteOperation(final Context applicationContext, final long totalExpectedTrafficOfSet,
			final boolean adjustQuota, final long monthlyQuotaAllowance, final String MonthlyQuotaTag) {

		synchronized (canExecuteOperationObject) {
			if (getRemainingQuota(applicationContext, monthlyQuotaAllowance, MonthlyQuotaTag) >= totalExpectedTrafficOfSet) {
				if (adjustQuota) {
					adjustQuota(applicationContext, totalExpectedTrafficOfSet, MonthlyQuotaTag);
				}
				return true;
			}
			return false;
		}

	}

	/**
	 * A missing key is written back as 0 so later reads find it; a stored value that is not a
	 * decimal long makes Long.parseLong throw NumberFormatException.
	 */
	private static long getMonthlyQuotaUsed(final Context applicationContext, final String MonthlyQuotaTag) {
		String quotaUsedSoFarStr = TUConfiguration.getValueFromPreferenceKey(applicationContext, MonthlyQuotaTag);
		if (quotaUsedSoFarStr == null) {
			quotaUsedSoFarStr = "0";
			TUConfiguration.setValueFromPreferenceKey(applicationContext, MonthlyQuotaTag, quotaUsedSoFarStr);
		}
		return Long.parseLong(quotaUsedSoFarStr);
	}

	/**
	 * Not clamped: if usage exceeds the allowance the result is negative and every positive
	 * estimate is refused.
	 */
	public static long getRemainingQuota(final Context applicationContext, final long monthlyQuotaAllowance, final String MonthlyQuotaTag) {
		long monthlyQuotaUsed = getMonthlyQuotaUsed(applicationContext, MonthlyQuotaTag);
		return (monthlyQuotaAllowance - monthlyQuotaUsed);
	}

	private static long getRoughICMPTestSize(final int numberOfTestsPerSession, final int samplePayloadSize) {
		// Counts each probe twice, once as ICMP (payload+8) and once as IPv4+UDP (payload+28).
		// Example: 4 probes of 32 bytes give 40*4 + 60*4 = 400.
		return ((samplePayloadSize + ICMP_HEADER) * numberOfTestsPerSession)
				+ ((samplePayloadSize + IPV4_HEADER_SIZE + UDP_HEADER) * numberOfTestsPerSession);
	}

	public static long getTotalExpectedNetworkTraffic(final int numberOfTestsPerSession,
			final int samplePayloadSize, final long downloadTestFileSize, final long uploadTestFileSize,
			final boolean run_ICMPTest, final int numberOfPingsPerAddress, final int dnsPacketSize,
			final boolean run_TracerouteTest, final int numberOfProbes,
			final int maxTTLTraceroute) {

		// Server-response and throughput estimates are always included; the ICMP and traceroute
		// terms are added below only when enabled.
		long roughTset = roughResponseTestSize(numberOfTestsPerSession, samplePayloadSize)
				+ totalThroughputTestSize(downloadTestFileSize, uploadTestFileSize);

		if (run_ICMPTest) {
			roughTset += getRoughICMPTestSize(numberOfPingsPerAddress, dnsPacketSize);
		}
		if (run_ICMPTest && run_TracerouteTest) {
			roughTset += getRoughTracerouteTestSize(numberOfProbes, dnsPacketSize, maxTTLTraceroute);
		}
		return roughTset;
	}

	private static long getRoughTracerouteTestSize(final int numberOfProbes, final int dnsPacketSize,
			final int maxTTLTraceroute) {
		// One ICMP estimate per hop up to the maximum TTL. Example: 30 hops, 3 probes and 32 bytes
		// give 30 * (40*3 + 60*3) = 9000.
		return maxTTLTraceroute * getRoughICMPTestSize(numberOfProbes, dnsPacketSize);
	}

	/**
	 * Returns the stored period start; on first use no value exists, so the current time is stored
	 * and returned, which starts a new period.
	 */
	public static long getTotalMonthlyQuotaStartTime(final Context applicationContext, final String startTimeTag) {
		String monthlyQuotaTimeStartStr = TUConfiguration.getValueFromPreferenceKey(applicationContext,
				startTimeTag);
		long timeStampNow = System.currentTimeMillis();
		if (monthlyQuotaTimeStartStr != null) {
			timeStampNow = Long.parseLong(monthlyQuotaTimeStartStr);
		} else {
			TUConfiguration.setValueFromPreferenceKey(applicationContext, startTimeTag,
					String.valueOf(timeStampNow));
		}
		return timeStampNow;
	}

	private static boolean hasSpecifiedPeriodofDaysElapsed(final Context applicationContext, final String monthStartTag) {
		long timeStampOfMonthlyTestStart = getTotalMonthlyQuotaStartTime(applicationContext, monthStartTag);
		long timeStampNow = System.currentTimeMillis();
		// Example: with the 30-day length, a start 31 days ago gives a difference above 2592000000
		// ms, so the start moves to now and the counters are zeroed.
		if ((timeStampNow - timeStampOfMonthlyTestStart) >= numberOfMillisecondsQuota) {
			setTotalMonthlyQuotaStartTime(applicationContext, monthStartTag);
			// The start-time tag, not a usage tag, is passed; resetQuota maps it to the usage
			// counters to clear.
			resetQuota(applicationContext, monthStartTag);
			return true;
		}
		return false;
	}

	/**
	 * Returns bytes to the counter after a video test; the result is not clamped and can drop
	 * below zero.
	 */
	public static void removeLastVideoTestFromVideoQuotaUsed(final Context applicationContext, long totalAmountOfBytesTransferred,
			final String quotaTag) {
		long updatedQuotaValue = getMonthlyQuotaUsed(applicationContext, quotaTag) - totalAmountOfBytesTransferred;
		TUConfiguration.setValueFromPreferenceKey(applicationContext, quotaTag, String.valueOf(updatedQuotaValue));
	}

	/**
	 * Tags other than the two start-time keys match neither branch, and nothing is reset.
	 */
	private static void resetQuota(final Context applicationContext, final String quotaTag){
		if("MonthlyCellQuotaStartTime".equals(quotaTag)){
			TUConfiguration.setValueFromPreferenceKey(applicationContext, "CurrentMonthlyCellUsage", "0");
			TUConfiguration.setValueFromPreferenceKey(applicationContext, "w_limit_0", "0");
		}
		else if("MonthlyCellQuotaVidStartTime".equals(quotaTag)){
			TUConfiguration.setValueFromPreferenceKey(applicationContext, "CurrentMonthlyCellUsageVIDEO", "0");
			TUConfiguration.setValueFromPreferenceKey(applicationContext, "w_limit_1", "0");
		}
	}
	
	private static void setTotalMonthlyQuotaStartTime(final Context applicationContext, final String startTimeTag) {
		long timeStampNow = System.currentTimeMillis();
		TUConfiguration.setValueFromPreferenceKey(applicationContext, startTimeTag, String.valueOf(timeStampNow));
	}

	private static long totalThroughputTestSize(final long downloadTestFileSize,
			final long uploadTestFileSize) {

		long roughDLSize = roughNetworkFileSizeInBytesGiven(downloadTestFileSize);
		long roughULSize = roughNetworkFileSizeInBytesGiven(uploadTestFileSize);

		return (roughDLSize + roughULSize);
	}
																			   
	/**
	 * Models the file as full segments, plus one partial segment, plus four control segments, each
	 * carrying IPv4 and TCP headers. Example: 3000 bytes gives cpy 1500 and
	 * (1500+40)*(3000/1500+1+3) = 1540*6 = 9240; 1000 bytes gives 1040*5 = 5200.
	 */
	private static long roughNetworkFileSizeInBytesGiven(final long testFileSize) {
        // Zero returns early, which also keeps the division by cpy below from dividing by zero.
        if(testFileSize == 0){return testFileSize;}
		int cpy = (testFileSize <= MAX_TCP_PAYLOAD_SIZE) ? (int) testFileSize : MAX_TCP_PAYLOAD_SIZE;
		return (cpy + IPV4_HEADER_SIZE + TCP_HEADER) * ((testFileSize / cpy) + 1 + 3); // account for extra TCP segments in SYN,ACK,FIN,FINACK
	}
																			   

	private static long roughResponseTestSize(final int numberOfTestsPerSession, final int samplePayloadSize) {
		// The count is widened to long first, so the multiplication runs in long arithmetic and
		// large counts cannot overflow int.
		return ((long) numberOfTestsPerSession) * (samplePayloadSize + IPV4_HEADER_SIZE + UDP_HEADER);
	}

}
