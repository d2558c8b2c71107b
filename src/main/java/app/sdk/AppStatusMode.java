/*
 * Three app-status modes, each tied to an int code, with a lookup that maps a code back to its
 * mode and falls back to a default for unknown codes.
 */
package app.sdk;

public enum AppStatusMode {
    BACKGROUND(0),
    FOREGROUND(1),
    ALL(2);

    public static final Companion Companion = new Companion();
    /**
     * The codes run from 0 to 2 and are distinct, so each code maps back to one mode.
     */
    private final int value;

    public static final class Companion {
        /**
         * Scans values() in declaration order and returns the first mode whose code matches.
         * fromValue(1) gives FOREGROUND, while fromValue(7) or a negative code finds no match and
         * returns DefaultAppVisibility.DEFAULT, which is BACKGROUND.
         */
        public static AppStatusMode fromValue(int value) {
            AppStatusMode[] values = values();
            int length = values.length;
            int index = 0;
            while (true) {
                AppStatusMode appStatusMode = null;
                if (index < length) {
                    int next = index + 1;
                    AppStatusMode candidate = values[index];
                    if (candidate.getValue() == value) {
                        appStatusMode = candidate;
                    }
                    if (appStatusMode == null) {
                        index = next;
                        continue;
                    }
                } else {
                    appStatusMode = null;
                }
                return appStatusMode == null ? DefaultAppVisibility.DEFAULT : appStatusMode;
            }
        }
    }

    private AppStatusMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
