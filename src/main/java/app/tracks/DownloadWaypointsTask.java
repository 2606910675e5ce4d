/*
 * Confirmable background task for fetching waypoints. Once confirmed, it builds a cancelable
 * progress dialog on the waypoint list activity and hands this task and that dialog to an
 * ActionTask of kind 6.
 */
package app.tracks;

import android.app.Activity;

import app.dialog.BackgroundTask;
import app.dialog.ProgressDialog;
import app.track.ActionTask;

import com.cyratia.activity.WayPointListActivity;

public final class DownloadWaypointsTask extends BackgroundTask
   {
   public final WayPointListActivity activity;

   public DownloadWaypointsTask(WayPointListActivity activity, Activity parent, String title)
      {
      // The message text is fixed; only the title varies per caller.
      super(parent, title, "Download Waypoints");

      this.activity = activity;
      }

   @Override
   public final void onConfirm()
      {
      ProgressDialog task = new ProgressDialog(activity);
      task.style = 1;
      task.setCancelable(true);
      task.setTitle("Receiving Waypoints ...");
      task.createContent();

      ActionTask action = new ActionTask(this, task, 6);
      action.execute();
      }
   }
