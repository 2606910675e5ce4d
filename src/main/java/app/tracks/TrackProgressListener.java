/*
 * Shows transfer progress in the track list's status line. onTotal puts the size in whole
 * kilobytes and onProgress the rounded percentage after the fixed label.
 */
package app.tracks;

import com.cyratia.activity.TrackListActivity;

import app.net.ServerConnection;

import java.util.Locale;

public final class TrackProgressListener extends ServerConnection
   {
   public final TrackListActivity activity;
   public final String label;

   public TrackProgressListener(TrackListActivity activity, String label)
      {
      this.activity = activity;
      this.label = label;
      }

   @Override
   public final void onProgress(int current, int total)
      {
      final String lb = label;
      TrackListActivity activity = this.activity;
      Locale locale = Locale.US;

      // Adding 0.5 before the int cast rounds to the nearest percent, e.g. 2 of 3 gives 66.67 and
      // shows "67 %".
      int exportProgress = (int)(current * 100.0f / total + 0.5);

      String percent = "  " + exportProgress + " %";

      activity.setStatusText(lb + percent);
      }


   @Override
   public final void onTotal(int total)
      {
      String lb = label;
      // Integer division truncates, e.g. 2999 bytes shows as 2 kb.
      int kb = total / 1000;

      TrackListActivity activity = this.activity;
      Locale locale = Locale.US;

      String info = "  " + kb + " kb";

      activity.setStatusText(lb + info);
      }

   }
