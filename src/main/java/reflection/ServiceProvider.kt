package reflection

import android.content.Context

/** The context the reflection run gets its system services from. */
class ServiceProvider(val context: Context)
