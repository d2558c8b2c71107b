/*
 * Lists cellular radio technologies, each with a fixed representation number, and converts in both
 * directions. fromMobileTechnology maps a TelephonyManager network type to a constant and checks
 * newer types only on API levels that define them. fromRepNumber looks the number up in a
 * SparseArray that is filled once when the enum class initializes.
 */
package com.raltatia.sdk.framework;

import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

enum TUConnectionTechnology {
	UNKNOWN(0),
	GPRS(1),
	EDGE(2),
	UMTS(3),
	CDMA(4),
	EVDO0(5),
	EVDOA(6),
	XRTT(7),
	HSDPA(8),
	HSUPA(9),
	HSPA(10),
	IDEN(11),
	EVDOB(12),
	LTE(13),
	EHRPD(14),
	HSPAP(15),
	GSM(16),
	TD_SCDMA(17),
	IWLAN(18),
	LTE_CA(19),
	NR_5G(20),
	FIVEG_LTE(21),
	FIVEG_UNKNOWN(22),;

	public static final int NETWORK_TYPE_NR = 20;

	/**
	 * Compared directly in fromMobileTechnology on every API level, after the version-gated
	 * checks.
	 */
	public static final int NETWORK_TYPE_LTE_CA = 19;


	private final int repNumber;


	/**
	 * Sized to the number of constants and filled by the static block below.
	 */
	private static final SparseArray<TUConnectionTechnology> repToEnum =
			new SparseArray<TUConnectionTechnology>(values().length);


	static {
		for (TUConnectionTechnology technology : TUConnectionTechnology.values()) {
			// A repeated representation number throws during class initialization, so any new
			// constant needs a number not already in use.
			if (repToEnum.get(technology.repNumber) != null) {
				throw new RuntimeException("Duplicate representation number "
						+ technology.repNumber + " for " + technology.name()
						+ ", already assigned to "
						+ repToEnum.get(technology.repNumber).name());
			}
			repToEnum.put(technology.repNumber, technology);
		}
	}


	TUConnectionTechnology(final int inRepNumber) {
		repNumber = inRepNumber;
	}


	/**
	 * Get the representation number of the Connection Technology.
	 *
	 * @return int of the Connection Technology
	 */
	public int getRepNumber() {
		return repNumber;
	}


	public static TUConnectionTechnology fromMobileTechnology(final int technology) {
		switch (technology) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return GPRS;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return EDGE;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return UMTS;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return CDMA;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return EVDO0;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return EVDOA;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return XRTT;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return HSDPA;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return HSUPA;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return HSPA;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return IDEN;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return EVDOB;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return LTE;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return EHRPD;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return HSPAP;
		default:
			// GSM, TD_SCDMA and IWLAN are matched only on API level 25 or later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				switch (technology) {
				case TelephonyManager.NETWORK_TYPE_GSM:
					return GSM;
				case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
					return TD_SCDMA;
				case TelephonyManager.NETWORK_TYPE_IWLAN:
					return IWLAN;
				}
			}

			// Greater than 27 means API level 28 or later.
			if (Build.VERSION.SDK_INT > 27) {// Build.VERSION_CODES.O_MR1
				if (technology == TelephonyManager.NETWORK_TYPE_NR) {
					return NR_5G;
				}
			}

			if (technology == NETWORK_TYPE_LTE_CA) {
				return LTE_CA;
			}
			// FIVEG_LTE and FIVEG_UNKNOWN are never returned here; they can be reached only
			// through fromRepNumber.
			return UNKNOWN;
		}
	}


	public static TUConnectionTechnology fromRepNumber(final int repNumber) {
		// Returns null for a number that has no constant, such as 23.
		return repToEnum.get(repNumber);
	}
}
