/*
 * Reads the Unity version string from an Android string resource and caches it in static fields
 * shared by all instances.
 */
package app.unity;

import android.content.Context;
import android.util.Log;

import app.common.ResourceUtils;

public final class UnityVersionProvider implements UnityVersionSource {
    public static String unityVersion;
    public static boolean unityVersionLoaded;
    public final Context context;

    public UnityVersionProvider(Context context) {
        this.context = context;
    }

    public final String getUnityVersion() {
        Context context = this.context;
        String version;
        // Locking on the class guards the static cache across instances and threads.
        synchronized (UnityVersionProvider.class) {
            if (!unityVersionLoaded) {
                int resourceId = ResourceUtils.getResourceId(context, "com.google.firebase.crashlytics.unity_version", "string");
                // A missing resource leaves unityVersionLoaded false and unityVersion unchanged,
                // so the lookup is repeated on every later call and null is returned until a value
                // is found.
                if (resourceId != 0) {
                    String string = context.getResources().getString(resourceId);
                    unityVersion = string;
                    unityVersionLoaded = true;
                    Log.isLoggable("FirebaseCrashlytics", 2);
                }
            }
            version = unityVersion;
        }
        return version;
    }
}
