/*
 * Takes one-shot ambient light readings. startLightSensor registers a listener, and the first
 * sensor event unregisters it and keeps the value, mapped accuracy and time in static fields. The
 * getters return that reading only for 5000 ms after it arrived, and the not-performed defaults
 * otherwise. An optional LightReadingListener set beforehand is called once with the reading and
 * then cleared, so it must be set again before each start.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

final class TULightSensor {
    private static final int LUX_READING_THRESHOLD = 5000;
    private static Sensor lightSensor;
    private static SensorManager sensorManager;
    private static float lightReading = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static long lastLuxReadingTimestamp = 0;
    private static boolean isSensorCallbackRegistered = false;
    private static int sensorAccuracy = TUEnums.LIGHT_SENSOR_ACCURACY.NOT_PERFORMED.getValue();
    private static LightReadingListener listener = null;
    private static SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override // android.hardware.SensorEventListener
        public void onSensorChanged(SensorEvent event) {
            try {
                // Unregistering first limits each start to at most one reading, and resets the
                // flag so startLightSensor can register again.
                TULightSensor.stopLightSensor();
                TULightSensor.lightReading = event.values[0];
                TULightSensor.sensorAccuracy = TULightSensor.getSensorAccuracyEnum(event.accuracy);
                // Values below 0 or above 150000 lux are replaced by the error code, while the
                // event's accuracy is still kept.
                if (TULightSensor.lightReading < 0.0f || TULightSensor.lightReading > 150000.0f) {
                    TULightSensor.lightReading = T_StaticDefaultValues.getDefaultErrorCode();
                }
                // The elapsedRealtime timestamp is not affected by wall-clock changes, and isValid
                // measures its 5000 ms window from it.
                TULightSensor.lastLuxReadingTimestamp = SystemClock.elapsedRealtime();
                if (TULightSensor.listener != null) {
                    TULightSensor.listener.onLuxAvailable(TULightSensor.lightReading, TULightSensor.sensorAccuracy);
                    // Cleared after one call, so a later reading does not reach a listener set for
                    // an earlier request.
                    TULightSensor.listener = null;
                }
            } catch (Exception ex) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, "LReading", "Exception during l reading", ex);
            }
        }

        @Override // android.hardware.SensorEventListener
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static void startLightSensor(Context context) {
        try {
            // The flag blocks a second registration while one is pending, so repeated starts
            // before the event arrives do nothing.
            if (!isSensorCallbackRegistered) {
                isSensorCallbackRegistered = true;
                if (sensorManager == null) {
                    sensorManager = (SensorManager) context.getSystemService("sensor");
                }
                if (sensorManager != null) {
                    if (lightSensor == null) {
                        lightSensor = sensorManager.getDefaultSensor(5);
                    }
                    // Callbacks are delivered on the SDK handler, so onSensorChanged runs on that
                    // handler's thread.
                    sensorManager.registerListener(sensorEventListener, lightSensor, 3, TNAT_SDK_HandlerThread.getMainSDKHandler());
                }
            }
        } catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, "LReading", "Exception during l reading start", ex);
        }
    }

    public static float getLightReading() {
        if (isValid()) {
            return lightReading;
        }
        return T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    }

    public static int getLightSensorAccuracy() {
        if (isValid()) {
            return sensorAccuracy;
        }
        return TUEnums.LIGHT_SENSOR_ACCURACY.NOT_PERFORMED.getValue();
    }

    private static boolean isValid() {
        // For a reading at elapsed time 10000 ms this holds up to 14999 ms. At startup the
        // timestamp is 0, which passes only in the first 5000 ms after boot, and the stored
        // default is returned then anyway.
        return SystemClock.elapsedRealtime() < lastLuxReadingTimestamp + 5000;
    }

    public static void setLuxReadingListener(LightReadingListener l) {
        listener = l;
    }

    private static void stopLightSensor() {
        // Without a known sensor, the listener is unregistered from every sensor.
        if (isSensorCallbackRegistered) {
            if (sensorManager != null) {
                if (lightSensor != null) {
                    sensorManager.unregisterListener(sensorEventListener, lightSensor);
                } else {
                    sensorManager.unregisterListener(sensorEventListener);
                }
            }
            isSensorCallbackRegistered = false;
        }
    }

    private static int getSensorAccuracyEnum(int accuracy) {
        // Maps the platform accuracy values -1 through 3 to the SDK's enum codes, and any other
        // value to UNKNOWN.
        switch (accuracy) {
            case -1:
                return TUEnums.LIGHT_SENSOR_ACCURACY.SENSOR_STATUS_NO_CONTACT.getValue();
            case 0:
                return TUEnums.LIGHT_SENSOR_ACCURACY.SENSOR_STATUS_UNRELIABLE.getValue();
            case 1:
                return TUEnums.LIGHT_SENSOR_ACCURACY.SENSOR_STATUS_LOW.getValue();
            case 2:
                return TUEnums.LIGHT_SENSOR_ACCURACY.SENSOR_STATUS_MEDIUM.getValue();
            case 3:
                return TUEnums.LIGHT_SENSOR_ACCURACY.SENSOR_STATUS_HIGH.getValue();
            default:
                return TUEnums.LIGHT_SENSOR_ACCURACY.UNKNOWN.getValue();
        }
    }

    public TULightSensor() {
    }

    public interface LightReadingListener {
        void onLuxAvailable(float f, int i);
    }
}
