package app.handlers;

import android.content.DialogInterface;

import com.cyratia.stracks.sTracksConfig;

/**
 * Clears the config's references to a closed sensor dialog (the ANT+ rows, the Bluetooth scan
 * screen), so the menu can open it again and the receiver stops updating it.
 */
public final class DismissClearListener implements DialogInterface.OnDismissListener {
   public final sTracksConfig config;

   public DismissClearListener(sTracksConfig config) {
      this.config = config;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      this.config.antSensorView = null;
      this.config.deviceView = null;
      this.config.sensorHandler = null;
   }
}
