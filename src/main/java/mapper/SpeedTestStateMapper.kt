package mapper

/**
 * Maps the engine's task states to the speed-test screen's states; the controller holds one, and
 * steps through the states itself.
 */
class SpeedTestStateMapper
