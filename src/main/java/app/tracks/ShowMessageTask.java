/*
 * Shows text for a WayPointListActivity: command 0 as a long toast on mainActivity, and any other
 * command by replacing titleView's text.
 */
package app.tracks;

import android.widget.Toast;

import com.cyratia.activity.WayPointListActivity;

public final class ShowMessageTask implements Runnable {
   public final int command;
   public final WayPointListActivity self;
   public final String text;

   public ShowMessageTask(WayPointListActivity self, String text, int command) {
      this.command = command;
      this.self = self;
      this.text = text;
   }

   /**
    * Both actions touch UI objects, so run has to execute on the UI thread.
    */
   @Override
   public final void run() {
      switch (command){
      case 0:
         Toast.makeText(self.mainActivity, text, Toast.LENGTH_LONG).show();
         break;
      default:
         (self.titleView).setText(text);
         break;
      }
   }
}
