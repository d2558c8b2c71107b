package logging;

/**
 * Joins a message text and a value into one log or exception message.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    /** Returns the text followed by the value. */
    public static String concat(String text, Object value) {
        // A null text or value is written as "null"; ("id=", 5) gives "id=5".
        return text + value;
    }

    /** Returns the text followed by the value. */
    public static String format(String text, Object value) {
        // format and build only delegate to concat.
        return concat(text, value);
    }

    /** Returns the text followed by the value. */
    public static String build(String text, Object value) {
        return concat(text, value);
    }
}
