package livevideo

import net.HttpConnectionProvider
import parsing.ResponseParser

/**
 * What the live-video checkers share: the connection source and the response reader.
 */
class LiveVideoCheckerFactory(
    val httpConnectionProvider: HttpConnectionProvider,
    val responseParser: ResponseParser
)
