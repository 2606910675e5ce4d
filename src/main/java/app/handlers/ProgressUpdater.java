/*
 * Refreshes a replay progress bar and its label. It sets the bar to the given position and writes
 * the track's elapsed time, distance and altitude into the label. Instances are posted to the
 * track's handler, so these view updates run there.
 */
package app.handlers;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyratia.stracks.sTracksTrack;

public final class ProgressUpdater implements Runnable {
   public final sTracksTrack track;
   public final ProgressBar bar;
   public final int progress;
   public final TextView label;

   public ProgressUpdater(sTracksTrack track, ProgressBar bar, int progress, TextView label) {
      this.track = track;
      this.bar = bar;
      this.progress = progress;
      this.label = label;
   }

   @Override
   public final void run() {
      StringBuilder updaterbuilder = new StringBuilder();
      sTracksTrack updater = this.track;
      String time = updater.formatDuration(updater.trackTime);
      updaterbuilder.append(time + " h        ");
      // Distances under 1000 m show as whole metres and longer ones as kilometres with one
      // decimal, so 12345 m becomes 12.3 km.
      if (updater.trackDistance < 1000.0D) {
         updaterbuilder.append(updater.format("%3.0f m", (double) updater.trackDistance));
      } else {
         updaterbuilder.append(updater.format("%5.1f km", updater.trackDistance / (double) 1000));
      }

      updaterbuilder.append(updater.format("         %4.0f m", updater.getAltitude()));
      String updateReason = updaterbuilder.toString();
      this.bar.setProgress(this.progress);
      (this.bar).postInvalidate();
      this.label.setText(updateReason);
   }
}
