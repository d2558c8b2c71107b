/*
 * Location permission states, each a nested subclass of an abstract base: a shared DefaultState,
 * AllPermissionsGranted and BackgroundPermissionNotGranted. Each of the two permission classes
 * carries one flag saying whether location is enabled and compares by value on that flag, so two
 * objects of the same class with the same flag are equal. DefaultState keeps Object's identity
 * equality.
 */
package app.coveragemap;

public abstract class LocationPermissionState {

    public static final class DefaultState extends LocationPermissionState {

        /**
         * Created once when the class loads; equals is not overridden, so only this same reference
         * compares equal to it.
         */
        public static final DefaultState INSTANCE;

        static {
            DefaultState instance = new DefaultState();
            INSTANCE = instance;
        }
    }

    public static final class AllPermissionsGranted extends LocationPermissionState {

        public final boolean isLocationEnabled;

        public AllPermissionsGranted(boolean isLocationEnabled) {
            super();
            this.isLocationEnabled = isLocationEnabled;
        }

        @Override
        public String toString() {
            // The text reads AllLocationPermissionsGranted, not the Java class name, so logs won't
            // match the class name exactly.
            return "AllLocationPermissionsGranted(isLocationEnabled=" + this.isLocationEnabled + ')';
        }

        @Override
        public boolean equals(Object other) {
            boolean result;
            // Equal only to another AllPermissionsGranted with the same flag; null fails the
            // instanceof check, and a BackgroundPermissionNotGranted with the same flag is not
            // equal.
            if (this != other) {
                if (other instanceof AllPermissionsGranted) {
                    AllPermissionsGranted state = (AllPermissionsGranted) other;
                    if (this.isLocationEnabled == state.isLocationEnabled) {
                        return true;
                    }
                }

                result = false;
            } else {
                result = true;
            }

            return result;
        }

        @Override
        public int hashCode() {
            // Only two hash values: 1 when enabled, 0 when not, which agrees with equals.
            return this.isLocationEnabled ? 1 : 0;
        }
    }

    public static final class BackgroundPermissionNotGranted extends LocationPermissionState {

        public final boolean isLocationEnabled;

        public BackgroundPermissionNotGranted(boolean isLocationEnabled) {
            super();
            this.isLocationEnabled = isLocationEnabled;
        }

        @Override
        public String toString() {
            return "BackgroundLocationPermissionNotGranted(isLocationEnabled=" + this.isLocationEnabled + ')';
        }

        @Override
        public boolean equals(Object other) {
            boolean result;
            // Same rule as its sibling: only another BackgroundPermissionNotGranted with a
            // matching flag is equal.
            if (this != other) {
                if (other instanceof BackgroundPermissionNotGranted) {
                    BackgroundPermissionNotGranted state = (BackgroundPermissionNotGranted) other;
                    if (this.isLocationEnabled == state.isLocationEnabled) {
                        return true;
                    }
                }

                result = false;
            } else {
                result = true;
            }

            return result;
        }

        @Override
        public int hashCode() {
            // Gives the same hash as an AllPermissionsGranted with the same flag; equals still
            // tells the two apart by class.
            return this.isLocationEnabled ? 1 : 0;
        }
    }
}
