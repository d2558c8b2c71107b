package location

/** The device location a connection or result was taken at (filled by the result mappers). */
class LocationCoreResult
