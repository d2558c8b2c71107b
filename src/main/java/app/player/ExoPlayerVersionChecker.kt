package app.player

import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DashWrappingSegmentIndex
import com.google.android.exoplayer2.source.hls.HlsMediaSource

class ExoPlayerVersionChecker {

    /** Whether the player builds media sources through their factories (2.14 and later). */
    fun useNewApi(): Boolean = !isVersionBelow2014()

    /** Whether video events come through a separate video listener, which 2.14 and later lack. */
    fun useVideoListener(): Boolean = isVersionBelow2014()

    companion object {

        /**
         * Returns the ExoPlayer version string
         *
         * @return Version string like "2.19.1" or null if unable to determine
         */
        fun getExoPlayerVersion(): String? {
            return try {
                // Any reflection failure, such as a missing VERSION field, is reported as null.
                val exoPlayerClass = Class.forName(ExoPlayerLibraryInfo::class.java.name)
                val versionField = exoPlayerClass.getDeclaredField("VERSION")
                // VERSION is static, so the argument passed to get is ignored.
                versionField.get(exoPlayerClass) as String
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Returns the ExoPlayer version as an integer
         *
         * @return Version integer (e.g., 2019001 for version 2.19.1)
         *         Returns 0 if unable to determine
         */
        fun getExoPlayerVersionInt(): Int {
            return try {
                val exoPlayerClass = Class.forName(ExoPlayerLibraryInfo::class.java.name)
                // VERSION_INT packs major, minor and patch three digits apiece, e.g. 2.19.1 gives
                // 2019001.
                val versionField = exoPlayerClass.getDeclaredField("VERSION_INT")
                versionField.getInt(null)
            } catch (e: Exception) {
                // Returning 0 makes every isVersionBelow check true.
                0
            }
        }

        /**
         * Checks if Dash functionality is available
         */
        fun isDashAvailable(): Boolean {
            return try {
                Class.forName(DashMediaSource::class.java.name)
                true
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Checks if Hls functionality is available
         */
        fun isHlsAvailable(): Boolean {
            return try {
                Class.forName(HlsMediaSource::class.java.name)
                true
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Checks if the current ExoPlayer version is below 2.14
         */
        fun isVersionBelow2014(): Boolean {
            // 2014000 is 2.14.0 in the VERSION_INT encoding, so 2.13.3 (2013003) is below and
            // 2.14.0 is not.
            return getExoPlayerVersionInt() < 2014000
        }


        /**
         * Checks if the current ExoPlayer version is below 2.16
         */
        fun isVersionBelow2016(): Boolean {
            return getExoPlayerVersionInt() < 2016000
        }

        /**
         * Checks if the current ExoPlayer version is below 2.17
         */
        fun isVersionBelow2017(): Boolean {
            return getExoPlayerVersionInt() < 2017000
        }

        /**
         * Determines the major version number for Dash
         *
         * Returns the major version number (e.g "2.18" or "2.17"), or an empty string if cannot be detected.
         *
         * @return Version string like "2.18" or "2.17" or "" if unknown
         */
        fun getDashVersion(): String {

            if (!isDashAvailable()) {
                return ""
            }

            // Probes run newest first and the first marker found decides, so a newer marker must
            // stay above the older ones.
            return when {
                hasMethod(
                    "com.google.android.exoplayer2.source.dash.manifest.DashManifestParser",
                    "parseDtsxChannelConfiguration"
                ) -> "2.18"

                hasMethod(
                    "com.google.android.exoplayer2.source.dash.DashMediaSource",
                    "updateLiveConfiguration"
                ) -> "2.17"

                hasMethod(
                    "com.google.android.exoplayer2.source.dash.DashUtil",
                    "resolveCacheKey"
                ) -> "2.16"

                hasField(
                    "com.google.android.exoplayer2.source.dash.DashMediaSource",
                    "baseUrlExclusionList"
                ) -> "2.15"

                // 2.14 is recognised by getSegmentCount returning a primitive long, not by the
                // method name alone.
                hasSegmentCountMethod() -> "2.14"

                hasField(
                    "com.google.android.exoplayer2.source.dash.DashMediaSource",
                    "liveConfiguration"
                ) -> "2.13"

                else -> ""
            }
        }

        /**
         * Determines the major version number for Hls
         *
         * Returns the major version number (e.g "2.18" or "2.17"), or an empty string if cannot be detected.
         *
         * @return Version string like "2.18" or "2.17" or "" if unknown
         */
        fun getHlsVersion(): String {

            if (!isHlsAvailable()) {
                return ""
            }

            return when {
                hasMethod(
                    "com.google.android.exoplayer2.source.hls.HlsMediaSource",
                    "updateLiveConfiguration"
                ) -> "2.18"

                hasMethod(
                    "com.google.android.exoplayer2.source.hls.HlsMediaSource",
                    "updateLiveConfiguration"
                ) -> "2.17"

                hasField(
                    "com.google.android.exoplayer2.source.hls.HlsMediaSource",
                    "localConfiguration"
                ) -> "2.16"

                hasMethod(
                    "com.google.android.exoplayer2.source.hls.HlsMediaSource",
                    "createTimelineForLive"
                ) -> "2.15"

                hasMethod(
                    "com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory",
                    "addFileTypeIfValidAndNotPresent"
                ) -> "2.14"

                hasField(
                    "com.google.android.exoplayer2.source.hls.HlsMediaSource",
                    "elapsedRealTimeOffsetMs"
                ) -> "2.13"

                else -> ""
            }
        }


        fun hasMethod(className: String, methodName: String): Boolean {
            try {
                val clazz = Class.forName(className)
                // declaredMethods covers only this class, not inherited members, so a marker that
                // lives in a superclass is not found.
                for (method in clazz.declaredMethods) {
                    if (method.name == methodName) return true
                }
                return false
            } catch (e: Exception) {
                return false
            } catch (e: NoClassDefFoundError) {
                return false
            }
        }

        fun hasField(className: String, fieldName: String): Boolean {
            try {
                val clazz = Class.forName(className)
                for (field in clazz.declaredFields) {
                    if (field.name == fieldName) return true
                }
                return false
            } catch (e: Exception) {
                return false
            } catch (e: NoClassDefFoundError) {
                return false
            }
        }

        fun hasSegmentCountMethod(): Boolean {
            try {
                val clazz = DashWrappingSegmentIndex::class.java
                for (method in clazz.declaredMethods) {
                    // The primitive long's Class prints as "long", so a boxed Long return type
                    // does not match.
                    if (method.name == "getSegmentCount" && method.returnType.toString() == "long") {
                        return true
                    }
                }
                return false
            } catch (e: Exception) {
                return false
            }
        }
    }
}
