/*
 * A dialog click stores the track id and index captured at construction on the config, selects
 * that track and closes the dialog.
 */
package app.handlers;

import android.content.DialogInterface;

import com.cyratia.stracks.sTracksConfig;

public final class TrackSelectListener implements DialogInterface.OnClickListener
{
   public final sTracksConfig config;
   public final long trackId;
   public final int trackIndex;

   public TrackSelectListener(sTracksConfig config, long trackId, int trackIndex)
   {
      this.config=config;
      this.trackId=trackId;
      this.trackIndex=trackIndex;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      config.currentTrackId=trackId;
      config.currentTrackIndex=trackIndex;
      // The clicked position is ignored, because each listener instance is bound to one track.
      config.selectTrack();
      dialog.dismiss();
   }
}
