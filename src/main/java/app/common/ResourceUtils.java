package app.common;

import android.content.Context;

/**
 * Looks up resources by name.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** The id of the app's resource {@code name} of {@code type} ("string", ...), 0 if none. */
    public static int getResourceId(Context context, String name, String type) {
        // Looks only in this app's package. A name with no match gives 0, which is never a real
        // resource id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
