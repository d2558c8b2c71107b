package configmapper

/**
 * Maps Firebase remote-config values to the app's config models; the repository holds it.
 */
class FirebaseConfigMapper
