package network;

import java.io.Serializable;

/**
 * Named values attached to a reported measurement event.
 */
public final class HolidayLayoutListener {

    private HolidayLayoutListener() {
    }

    /** One named value of an event. */
    public static final class Field implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Any Object; serializing a Field also needs its value to be serializable.
         */
        public final Object value;
        public final String key;

        public Field(Object value, String key) {
            this.value = value;
            this.key = key;
        }

        @Override
        public String toString() {
            // Same key=value form as the event text.
            return key + "=" + value;
        }
    }
}
