package app.handlers;

import android.content.DialogInterface;

import com.cyratia.stracks.sTracksConfig;

/**
 * Clears the config's reference to the open dialog once it is dismissed.
 */
public final class DismissClearListener implements DialogInterface.OnDismissListener {
   public final sTracksConfig config;

   public DismissClearListener(sTracksConfig config) {
      this.config = config;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      this.config.openDialog = null;
   }
}
