package logging;

/**
 * Builds a log line from a message prefix and the message of the exception being reported.
 */
public final class ExceptionMessageFormatter {

    private ExceptionMessageFormatter() {
    }

    /** Returns the prefix followed by the exception's message. */
    public static String format(Throwable throwable, StringBuilder prefix) {
        // This appends to the caller's builder, so the passed prefix changes too. A null message
        // appends "null".
        return prefix.append(throwable.getMessage()).toString();
    }

    /** Returns the prefix followed by the exception's message. */
    public static String formatException(Throwable throwable, StringBuilder prefix) {
        // formatException and appendMessage only delegate to format.
        return format(throwable, prefix);
    }

    /** Returns the prefix followed by the exception's message. */
    public static String appendMessage(Throwable throwable, StringBuilder prefix) {
        return format(throwable, prefix);
    }
}
