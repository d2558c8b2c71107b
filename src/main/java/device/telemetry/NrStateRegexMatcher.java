package device.telemetry;

import android.telephony.ServiceState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads NR values from the text form of a ServiceState, where the platform prints fields such
 * as "nrState=CONNECTED", "mNrFrequencyRange=2" or "nrBearerStatus=1".
 */
public class NrStateRegexMatcher {
    /**
     * Allows spaces around '=' and a minus sign.
     */
    public static final Pattern nrBearerPattern = Pattern.compile("nrBearerStatus\\s*=\\s*(-?\\d+)");
    /**
     * Matches both "mNrFrequencyRange=" and "NrFrequencyRange="; the match is case-sensitive.
     */
    public static final Pattern nrFrequencyRangePattern = Pattern.compile("(?:m)?NrFrequencyRange\\s*=\\s*(-?\\d+)");
    /**
     * \w+ takes letters, digits and underscores, so "NOT_RESTRICTED" is captured whole.
     */
    private static final Pattern DEFAULT_NR_STATE_PATTERN = Pattern.compile("nrState\\s*=\\s*(\\w+)");
    /**
     * The position of each name is its numeric state; do not reorder.
     */
    private static final String[] NR_STATE_NAMES = {"NONE", "RESTRICTED", "NOT_RESTRICTED", "CONNECTED"};

    /** The first group of the pattern in the text as an int, or null. */
    public static Integer findInt(String text, Pattern pattern) {
        if (text == null) {
            return null;
        }
        Matcher m = pattern.matcher(text);
        if (!m.find()) {
            return null;
        }
        try {
            // A number too large for an int, such as 2147483648, fails here and gives null.
            return Integer.valueOf(m.group(1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The NR state (0 none, 1 restricted, 2 not restricted, 3 connected) found with the given
     * regex (first group), or with the platform's "nrState=" field when none is given; null
     * when absent.
     */
    public Integer resolveNrState(ServiceState serviceState, String nrStateRegex) {
        if (serviceState == null) {
            return null;
        }
        // A regex passed in must have at least one group; otherwise group(1) throws.
        Pattern pattern = nrStateRegex == null || nrStateRegex.isEmpty()
                ? DEFAULT_NR_STATE_PATTERN : Pattern.compile(nrStateRegex);
        Matcher m = pattern.matcher(serviceState.toString());
        if (!m.find()) {
            return null;
        }
        String value = m.group(1);
        // "CONNECTED" gives 3; a value printed as a number such as "2" falls through to the parse
        // below.
        for (int i = 0; i < NR_STATE_NAMES.length; i++) {
            if (NR_STATE_NAMES[i].equals(value)) {
                return i;
            }
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
