package logging;

/**
 * Declaration order sets each constant's ordinal, from DEBUG (0) to NONE (4).
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    NONE
}
