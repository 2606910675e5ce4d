/*
 * Handles a click in the config screen. Mode 0 sends the ant_pwr_calibrate command and any other
 * mode sends ant_pwr_auto_zero, each with an empty argument. The shared timer is cancelled first
 * in both cases, and a cancelled java.util.Timer cannot schedule further tasks.
 */
package app.handlers;

import android.view.View;

import com.cyratia.stracks.sTracksConfig;

import java.util.Timer;

public final class ConfigClickListener4 implements View.OnClickListener {
   public final int mode;
   public final sTracksConfig config;
   public final Timer timer;

   public ConfigClickListener4(sTracksConfig config, Timer timer, int mode) {
      this.mode = mode;
      this.config = config;
      this.timer = timer;
   }

   @Override
   public final void onClick(View view) {
      switch (mode) {
         case 0:
            calibrate((View)view);
            break;
         default:
            autoZero((View)view);
      }

   }

   private final void calibrate(View it) {
      this.timer.cancel();
      this.config.sendCommand("ant_pwr_calibrate", "", null);
   }

   private final void autoZero(View it) {
      this.timer.cancel();
      this.config.sendCommand("ant_pwr_auto_zero", "", null);
   }
}
