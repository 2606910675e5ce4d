/*
 * Turns byte-count callbacks from a server connection into progress-dialog updates, scaled down by
 * 10 so the maximum and the progress use the same unit. onTotal sets the dialog maximum and
 * onProgress then advances it. Each update is posted to the activity's uiHandler rather than
 * applied inside the callback. Mode 0 uses PageUpdateRunnable, and any other mode uses
 * PageProgressRunnable.
 */
package app.tracks;

import app.dialog.ProgressDialog;
import app.net.ServerConnection;

import com.cyratia.activity.WayPointListActivity;

public final class PageProgressListener extends ServerConnection
   {
   public final int mode;
   public final WayPointListActivity activity;
   public final ProgressDialog target;
   /**
    * Last scaled value that was posted; a post only happens when the new value differs, so
    * currents 20 to 29 all give 2 and post once.
    */
   public int lastP = 0;

   public PageProgressListener(WayPointListActivity activity, ProgressDialog task, int mode)
      {
      this.mode = mode;
      this.activity = activity;
      target = task;
      }

   @Override
   public final void onProgress(int current, int total)
      {
      int p = current / 10;

      switch (mode)
         {
         case 0:

            if (p != lastP)
               {
               PageUpdateRunnable runnable = new PageUpdateRunnable(this, p, 1);
               activity.uiHandler.post(runnable);
               lastP = p;
               }

            break;

         default:
         case 1:

            if (p != lastP)
               {
               PageProgressRunnable runnable = new PageProgressRunnable(this, p, 1);
               activity.uiHandler.post(runnable);
               lastP = p;
               }

            break;
         }
      }

   @Override
   public final void onTotal(int total)
      {
      // Uses the same division by 10 as onProgress, so a total of 4000 bytes gives a maximum of
      // 400, matching progress values up to 400.
      int p = total / 10;

      WayPointListActivity activity = this.activity;
      WayPointListActivity.logVerbose("total bytes: " + total);

      switch (mode)
         {
         case 0:
            PageUpdateRunnable runnable = new PageUpdateRunnable(this, p, 0);
            activity.uiHandler.post(runnable);
            break;

         default:
         case 1:
            PageProgressRunnable runnable2 = new PageProgressRunnable(this, p, 0);
            activity.uiHandler.post(runnable2);
            break;
         }
      }

   }
