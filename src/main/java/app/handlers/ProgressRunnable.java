/*
 * Runnable that builds or closes the progress dialog of the sTracksDialog reached through a
 * BackgroundTask's target, so the change can run on the UI thread. Mode 0 builds its content; any
 * other mode dismisses it.
 */
package app.handlers;

import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.stracks.sTracksDialog;

public final class ProgressRunnable implements Runnable
{
   public final int mode;
   public final BackgroundTask source;

   public ProgressRunnable(BackgroundTask source, int mode)
   {
      this.mode=mode;
      this.source=source;
   }

   @Override
   public final void run()
   {
      switch(mode)
      {
         // source.target must be a DialogClickListener whose activity is an sTracksDialog,
         // otherwise a cast fails.
         case 0:((sTracksDialog)((DialogClickListener)source.target).activity).progressDialog.createContent();
            break;
         default:((sTracksDialog)((DialogClickListener)source.target).activity).progressDialog.dismiss();
      }
   }
}
