package config

/**
 * The app's name and version a remote URL resolver is told.
 */
data class PlatformConfig(val name: String, val version: String)
