/*
 * Background task that imports a track file as the current course. A BatchTask streams the file,
 * with point simplification, into a TrackWriter on the course file while a progress dialog is
 * shown. The task then saves the summary, opens the course and tells the service to load it.
 */
package app.handlers;

import app.dialog.BackgroundTask;
import app.dialog.ProgressDialog;
import app.track.PathSimplifier;
import app.track2.PackedPoint;
import app.track2.TrackFile;
import app.track2.TrackWriter;
import com.cyratia.stracks.sTracksActivity;

import java.io.File;

public final class TrackLoadTask extends BackgroundTask
{
   public final File file;
   public final int mode;
   public final sTracksActivity activity;

   public TrackLoadTask(sTracksActivity activity, File file, int mode)
   {
      super(1);
      this.activity=activity;
      this.file=file;
      this.mode=mode;
   }

   @Override
   public final void run()
   {
      // Every ".trk" in the name is removed, e.g. "ride.trk" becomes "ride"; the result is used as
      // the course name and in the dialog title.
      String replace = file.getName().replace(".trk", "");
      File courseFile = activity.courseFile;
      // the simplifier and the batch task share one point buffer
      PackedPoint[] points = new PackedPoint[1024];

      // Simplification uses the activity's tolerance, and the int array has the same 1024 length
      // as the point buffer.
      BatchTask batchTask=new BatchTask(activity, file,
         new TrackWriter(courseFile), replace,
         new PathSimplifier(activity.simplifyTolerance, points, 1), new int[1024], points);
      
      ProgressDialog progressDialog = new ProgressDialog(activity);
      progressDialog.style = 0;
      progressDialog.backgroundColor = 0xff999999;
      progressDialog.setTitle("Loading " + replace);
      progressDialog.createContent();
      // Blocks this background thread until the whole file has been read and written.
      batchTask.readAll();
      new TrackFile(courseFile).saveSummary();
      // A separate task with code 12 is started with the progress dialog once reading has
      // finished.
      new com.cyratia.share.activity.BackgroundTask(12, progressDialog).start();
      activity.openTrack(activity.courseFile, true);
      
      // Mode 1 sends an empty argument; any other mode sends "reverse".
      if (mode == 1)
         activity.sendServiceCommand("load_current_course", "", null);
      else
         activity.sendServiceCommand("load_current_course", "reverse", null);
   }
}
