package reflection

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import org.json.JSONArray
import org.json.JSONObject

/** Writes a sensor's latest reading and accuracy into its entry [json] of the reflection dump. */
class SensorReadingListener(
    private val reflector: Reflector,
    private val json: JSONObject,
    private val settings: ReflectorSettings,
    private val filter: ReflectionFilter
) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        // Each reading replaces the last, so the entry holds only the latest values.
        json.put("values", JSONArray(event.values.toList()))
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // Written only when the accuracy changes, so the entry may have no "accuracy".
        json.put("accuracy", accuracy)
    }
}
