/*
 * Sleeps about 750 ms off the UI thread, then posts a DelayedLayoutRunnable built from 25 and this
 * thread to the uiHandler of the WayPointListActivity that mtl.target must be.
 */
package app.tracks;

import android.widget.TextView;

import app.dialog.MultiTouchListener;
import app.dialog.DelayedLayoutRunnable;
import com.cyratia.activity.WayPointListActivity;

public final class DelayedPostThread extends Thread {
   public final MultiTouchListener mtl;
   public final TextView tv;

   public DelayedPostThread(MultiTouchListener mtl, TextView tv) {
      this.mtl = mtl;
      this.tv = tv;
   }

   @Override
   public final void run() {
      // An interrupted sleep is swallowed, and the post still happens.
      try {
         Thread.sleep(750);
      } catch (final Exception ex) {
      }
      WayPointListActivity activity = (WayPointListActivity)mtl.target;
      activity.uiHandler.post(new DelayedLayoutRunnable(25, this));
   }
}
