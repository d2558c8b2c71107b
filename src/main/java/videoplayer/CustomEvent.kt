package videoplayer

/**
 * A named event of a playback with its optional value, reported to the listener as it happens.
 */
data class CustomEvent(val name: String, val value: String?)
