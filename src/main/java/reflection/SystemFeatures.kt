package reflection

import android.content.pm.PackageManager
import java.lang.reflect.Modifier

/** The platform's system feature names (PackageManager's FEATURE_ constants) a reflection run checks. */
object SystemFeatures {
    /**
     * Read once, on first use, from the running platform's PackageManager, so it lists the
     * features that platform version defines.
     */
    val NAMES: List<String> = PackageManager::class.java.fields
        .filter { it.name.startsWith("FEATURE_") && Modifier.isStatic(it.modifiers) && it.type == String::class.java }
        .map { it.get(null) as String }
}
