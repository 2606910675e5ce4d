/*
 * When the track dialog is cancelled, still applies the track captured at construction, exactly as
 * a click would, then closes the dialog wrapper.
 */
package app.handlers;

import android.content.DialogInterface;

import app.dialog.DialogBuilder;
import com.cyratia.stracks.sTracksConfig;

public final class CancelTrackSelectListener implements DialogInterface.OnCancelListener
{
   public final sTracksConfig config;
   public final long trackId;
   public final int index;
   public final DialogBuilder dialog;

   public CancelTrackSelectListener(sTracksConfig config, long trackId, int index, DialogBuilder dialog)
   {
      this.config=config;
      this.trackId=trackId;
      this.index=index;
      this.dialog=dialog;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      // The id and index go onto config first; selectTrack() takes no arguments, so these fields
      // are its only input from this listener.
      config.currentTrackId=trackId;
      config.currentTrackIndex=index;
      config.selectTrack();
      // Dismisses the stored DialogBuilder, not the DialogInterface passed to onCancel.
      this.dialog.dismiss();
   }
}
