/*
 * Confirmable task that carries the files to share and a progress dialog. On confirmation it
 * starts a share BackgroundTask of kind 15 and passes itself, so that task can reach the files,
 * the progress dialog and the activity through this object.
 */
package app.tracks;

import android.app.Activity;

import app.dialog.BackgroundTask;
import app.dialog.ProgressDialog;

import com.cyratia.activity.WayPointListActivity;

import java.io.File;

public final class ShareTracksTask extends BackgroundTask
   {
   public final WayPointListActivity activity;
   public final File[] files;
   public final ProgressDialog progress;

   public ShareTracksTask(WayPointListActivity activity, Activity parent, String title, String message,
         File[] files, ProgressDialog progress)
      {
      super(parent, title, message);

      this.activity = activity;
      this.files = files;
      this.progress = progress;
      }

   @Override
   public final void onConfirm()
      {
      new com.cyratia.share.activity.BackgroundTask(15, this)
            .execute();
      }
   }
