/*
 * Background task that reports tile caching per zoom level from 0 to 18 in a dialog. It finds the
 * lowest level that is not fully cached and posts one summary line for the levels below it. For
 * each remaining level it stores the number of missing tiles in values, creates a checkbox and
 * posts it with its text to the UI thread. After a one-second pause it posts a final layout step.
 */
package app.handlers;

import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.BackgroundTask;
import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;
import app.dialog.DelayedLayoutRunnable;
import app.map.DialogRunnable;
import com.cyratia.stracks.sTracksDialog;

public final class ZoomStatsTask extends BackgroundTask
{
   /**
    * Indexed by zoom level, so it needs at least 19 entries; the same holds for boxes.
    */
   public final long[] values;
   public final sTracksDialog dialog;
   public final Typeface typeface;
   public final LinearLayout layout;
   public final CheckBox[] boxes;
   public final TextView label;
   public final ProgressDialog progress;
   public final DialogBuilder builder;

   public ZoomStatsTask(sTracksDialog dialog, DialogBuilder builder, Typeface typeface,
      LinearLayout layout, long[] values, CheckBox[] boxes, TextView label, ProgressDialog progress)
   {
      super(1);
      this.dialog=dialog;
      this.builder=builder;
      this.typeface=typeface;
      this.layout=layout;
      this.values=values;
      this.boxes=boxes;
      this.label=label;
      this.progress=progress;
   }

   @Override
   public final void run()
   {
      int i;
      
      // find the first zoom level that is not completely stored
      for (i=0; i<=18; ++i)
      {
         if (dialog.mapView.countTiles(0, i)!=dialog.mapView.countCachedTiles(0, i)) break;
      }
      
      // With i at 0 no summary is posted. If every level matches, i ends at 19, the summary reads
      // "Zoom 0-18: complete" and the per-level loop does not run.
      if (i>0)
      {
         String mesg=dialog.format("Zoom 0-%d: complete", i-1);
         dialog.runOnUiThread(new UiActionTask(this, mesg, 4));
      }
      
      for (int zoom=i; zoom<=18; ++zoom)
      {
         // Missing tiles at one level are the total minus the cached count, e.g. 4096 total and
         // 1000 cached gives 3096.
         values[zoom]=dialog.mapView.countTiles(zoom, zoom)-dialog.mapView.countCachedTiles(zoom, zoom);
         String prefix=i<=10?"":" ";
         String msg=dialog.format("Zoom  %s%2d: %d", prefix, zoom, values[zoom]);
         CheckBox checkBox = builder.createCheckBox();
         boxes[zoom]=checkBox;
         // The posted runnable attaches the checkbox and its line on the UI thread.
         dialog.runOnUiThread(new DialogRunnable(this, checkBox, msg));
      }
      
      sleep(1000);
      // Runs after the one-second sleep, once every checkbox runnable has been queued.
      dialog.runOnUiThread(new DelayedLayoutRunnable(11, this));
   }
}
