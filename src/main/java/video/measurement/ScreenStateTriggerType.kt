package video.measurement

/**
 * The receiver of a traffic monitor's samples: the measurement session they are added to.
 */
class ScreenStateTriggerType(@JvmField val session: MeasurementSession)
