/*
 * Applies one progress update to the listener's dialog on whatever thread runs it. Kind 0 makes
 * the value the new maximum and resets progress to 0; kind 1 or any other kind sets the value as
 * the current progress.
 */
package app.tracks;

import app.dialog.ProgressDialog;

public final class PageProgressRunnable implements Runnable
   {
   public final int kind;
   public final PageProgressListener owner;
   public final int page;

   public PageProgressRunnable(PageProgressListener owner, int page, int kind)
      {
      this.kind = kind;
      this.owner = owner;
      this.page = page;
      }

   @Override
   public final void run()
      {
      switch (kind)
         {
         case 0:
            ProgressDialog dialog = owner.target;
            dialog.setMax(page);
            dialog.setProgress(0);
            break;

         case 1:
         default:
            owner.target.setProgress(page);
            break;
         }
      }
   }
