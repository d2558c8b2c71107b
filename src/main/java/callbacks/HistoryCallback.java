package callbacks;

/**
 * The screen that hosts the history list.
 */
public interface HistoryCallback {
}
