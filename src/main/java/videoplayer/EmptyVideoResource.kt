package videoplayer

import videotest.VideoResource

/**
 * What a resource getter gives when it found no playable address.
 */
class EmptyVideoResource : VideoResource("")
