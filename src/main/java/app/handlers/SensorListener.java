/*
 * Receives sensor events for either the heading (mode 0) or air pressure (other modes). The
 * context must be an sTracksInit for mode 0 and a DataService otherwise, because each handler
 * casts it. A heading updates the stored azimuth, the compass view and, when mapOrientation is 2,
 * the map rotation. Pressure samples feed a ring buffer whose running average becomes the
 * service's pressure.
 */
package app.handlers;

import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.cyratia.service.DataService;
import com.cyratia.stracks.sTracksInit;

public final class SensorListener implements SensorEventListener {
   public final int mode;
   public final ContextWrapper context;

   public SensorListener(ContextWrapper context, int mode) {
      this.mode = mode;
      this.context = context;
   }

   @Override
   public final void onSensorChanged(SensorEvent event) {
      switch (mode) {
         case 0:
            onHeadingChanged((SensorEvent)event);
            break;

         default:
            onPressureChanged((SensorEvent)event);
      }
   }

   @Override
   public final void onAccuracyChanged(Sensor sensor, int accuracy) {
      int mode = this.mode;
   }

   private final void checkSensorRate(Sensor sensor, int accuracy) {
   }

   private final void checkSensor(Sensor sensor, int accuracy) {
   }

   private final void onHeadingChanged(SensorEvent event) {
      float heading = event.values[0];
      sTracksInit init = (sTracksInit)this.context;
      init.azimuth = heading;
      if (init.compassView != null) {
         init.updateCompass();
      }

      if (init.mapOrientation == 2) {
         init.mapView.setRotation(init.azimuth);
      }

   }

   private final void onPressureChanged(SensorEvent event) {
      // sensor type 6 is the barometric pressure sensor
      if (event.sensor.getType() == 6) {
         float value = event.values[0];
         DataService service = (DataService)this.context;
         // Nothing is buffered while the service uses GPS altitude.
         if (!service.useGpsAltitude) {
            int count = service.pressureCount;
            float[] history = service.pressureBuffer;
            int slot = count % history.length;
            // running sum over the ring buffer of recent samples
            float sum = service.pressureSum = service.pressureSum - history[slot] + value;
            history[slot] = value;
            int filled = count + 1;
            service.pressureCount = filled;
            if (filled > history.length) {
               filled = history.length;
            }

            // The average is published only once the buffer is more than half full. With 10 slots,
            // the 6th sample gives pressure = sum / 6, and from the 10th sample on the sum is
            // divided by 10.
            if (filled > history.length / 2) {
               service.pressure = sum / filled;
            }
         }

      }
   }
}
