package util;

/**
 * Builds names and texts (file names, queries, patterns) by joining a base with a suffix.
 */
public final class LogFileNames {

    private LogFileNames() {
    }

    /** Returns the name with the suffix appended, e.g. a lock file name. */
    public static String withSuffix(String name, String suffix) {
        // Plain concatenation: a null argument appears as the text "null".
        return name + suffix;
    }

    /** Returns the pattern prefixed with a flag such as "(?i)". */
    public static String caseInsensitive(String flag, String pattern) {
        // The flag is prepended as given; its regex form is not checked.
        return flag + pattern;
    }

    /** Returns the first text followed by the second. */
    public static String concatWith(String first, String second) {
        return first + second;
    }

    /** Returns the prefix followed by the name. */
    public static String buildName(String prefix, String name) {
        return prefix + name;
    }

    /** Returns the first text followed by the second. */
    public static String concatenate(String first, String second) {
        return first + second;
    }
}
