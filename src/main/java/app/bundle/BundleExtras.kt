/*
 * Extension helpers for Bundle: one renders entries as brace-wrapped key:value text, recursing
 * into nested bundles; the other stores an enum by its name.
 */
package app.bundle

import android.annotation.TargetApi
import android.os.Bundle

fun Bundle.bundleToString(): String {
    var separatorNotNeeded = true
    val sb = StringBuilder("{")
    for (key in this.keySet()) {
        // A comma goes before every entry except the first, e.g. {a:1,b:x}.
        if (!separatorNotNeeded) {
            sb.append(',')
        }
        separatorNotNeeded = false
        val value = get(key)
        if (value is Bundle) {
            sb.append(key).append(':').append(value.bundleToString())
        } else {
            sb.append(key).append(':').append(value.toString())
        }
    }
    sb.append('}')
    return sb.toString()
}

@TargetApi(21)
fun Bundle.putEnum(key: String, value: Enum<*>?) {
    // A null enum stores a null string.
    putString(key, value?.name)
}
