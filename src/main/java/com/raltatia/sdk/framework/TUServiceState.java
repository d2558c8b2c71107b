package com.raltatia.sdk.framework;

import android.telephony.ServiceState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the NR state ("nrState=...") that ServiceState only shows in its text form.
 */
final class TUServiceState {
    /**
     * Only capitals and underscores are captured, and the first occurrence wins. For example,
     * "nrState = NOT_RESTRICTED," yields NOT_RESTRICTED.
     */
    private static final Pattern NR_STATE = Pattern.compile("nrState\\s*=\\s*([A-Z_]+)");

    private TUServiceState() {
    }

    /**
     * The NR state found in the service state's text, else {@code fallback}; with
     * {@code unknownWhenMissing}, a state that names no NR field gives UNKNOWN.
     */
    public static TUEnums.NR_STATE findNrStatus(ServiceState serviceState, TUEnums.NR_STATE fallback,
            boolean unknownWhenMissing) {
        if (serviceState == null) {
            return fallback;
        }
        Matcher m = NR_STATE.matcher(serviceState.toString());
        if (!m.find()) {
            return unknownWhenMissing ? TUEnums.NR_STATE.UNKNOWN : fallback;
        }
        try {
            // A name that is not an NR_STATE constant gives UNKNOWN, not fallback.
            return TUEnums.NR_STATE.valueOf(m.group(1));
        } catch (IllegalArgumentException e) {
            return TUEnums.NR_STATE.UNKNOWN;
        }
    }
}
