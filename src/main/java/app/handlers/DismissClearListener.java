package app.handlers;

import android.content.DialogInterface;

import com.cyratia.stracks.sTracksConfig;

/**
 * Clears the config's reference to the ANT+ dialog's view once it is dismissed, so the menu can
 * open it again.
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
   }
}
