package app.device2

import android.content.ContentResolver

/**
 * Holds the [ContentResolver] together with the [DeviceSdk].
 */
class ContentResolverInfo(
    val contentResolver: ContentResolver,
    val deviceSdk: DeviceSdk,
)
