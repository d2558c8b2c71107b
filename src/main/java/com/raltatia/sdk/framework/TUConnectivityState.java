/*
 * Connectivity states, each paired with a fixed integer, plus a reverse lookup from integer to
 * state. The static block builds the lookup once and fails class initialization with a
 * RuntimeException if two states share a number, so every number maps to exactly one state.
 */
package com.raltatia.sdk.framework;

import android.util.SparseArray;


enum TUConnectivityState {
    WIFI(0),
    WIFI_ROAMING(1),
    MOBILE(2),
    MOBILE_ROAMING(3),
    NONE(4),
    UNKNOWN(5),
    CALL_SERVICE_ONLY(6),
    CALL_SERVICE_ONLY_ROAMING(7),
    NO_SERVICE(8),
    ETHERNET(9);
    
    /**
     * Filled only in the static initializer and read by fromRepNumber.
     */
    private static final SparseArray<TUConnectivityState> repToEnum;
    private final int repNumber;

    static {
        TUConnectivityState[] states = values();
        repToEnum = new SparseArray<>(states.length);
        for (TUConnectivityState state : states) {
            // A duplicate number stops class loading instead of silently replacing the earlier
            // entry.
            if (repToEnum.get(state.repNumber) == null) {
                repToEnum.put(state.repNumber, state);
            } else {
                throw new RuntimeException(new StringBuilder("Duplicate representation number ").append(state.repNumber)
                        .append(" for ").append(state.name()).append(", already assigned to ")
                        .append(repToEnum.get(state.repNumber).name()).toString());
            }
        }
    }

    private TUConnectivityState(int repNumber) {
        this.repNumber = repNumber;
    }

    /**
     * SparseArray.get returns null for an absent key, so numbers outside 0 to 9, such as 10 or -1,
     * give null.
     */
    public static TUConnectivityState fromRepNumber(int repNumber) {
        return repToEnum.get(repNumber);
    }

    public int getRepNumber() {
        return this.repNumber;
    }
}
