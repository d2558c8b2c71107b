/*
 * Carries background collection settings as immutable fields: feature toggles, a regex kept as an
 * uncompiled string, a lookup address, upload and millisecond timing limits, and plain integer
 * codes that select a method.
 */
package app.config

data class BackgroundConfig(
    val is5gFieldsCollectionEnabled: Boolean,
    val regexNrState: String,
    val ipCollectionEnabled: Boolean,
    val ipLookupUrl: String,
    val maxReportsPerUpload: Int,
    val targetDtDeltaInterval: Int,
    val cellInfoUpdaterMethod: Int,
    val ipFreshnessTimeMs: Long,
    val storeResultsForMaxMs: Long,
    val wifiIdentityCollectionEnabled: Boolean,
    val useTelephonyCallbackForApi31Plus: Boolean,
    val connectionTrackingEnabled: Boolean,
    val mmwaveDetectionMethod: Int,
    val loggingThreadFactoryEnabled: Boolean,
    val useFlagUpdateCurrentToCancelAlarms: Boolean,
)
