/*
 * Wraps the default proximity sensor so a caller receives each new distance reading through
 * ProximityListener. The constructor looks the sensor up once. start registers this object with
 * the SensorManager at normal delay, and stop unregisters it. Between those two calls, every
 * sensor event is passed straight to the listener.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Reports the proximity sensor's distance while started. */
public class ProximitySensor implements SensorEventListener {
    public interface ProximityListener {
        void onDistanceChanged(float distance);
    }

    public final SensorManager sensorManager;
    public final Sensor sensor;
    public final ProximityListener listener;

    public ProximitySensor(Context context, ProximityListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public void start() {
        // A device without a proximity sensor gives null here, so start does nothing and no
        // distance is ever reported.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first value of a proximity event is the distance, and it is forwarded as it is.
        listener.onDistanceChanged(event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
